/*
 * Holds a serializable setting with final fields: the no-argument constructor gives type 1 and no
 * factors, the other gives type 2 with the supplied factor table.
 */
package com.privetra.fui.utils.ad.aconfig;

import java.io.Serializable;

@SuppressWarnings("WeakerAccess")
public class AdVendorSwitchParam implements Serializable {
    private final int type;
    private final int[][] factors;

    public AdVendorSwitchParam() {
        this.type = 1;
        this.factors = null;
    }

    public AdVendorSwitchParam(int[][] factors) {
        this.type = 2;
        this.factors = factors;
    }
}
