/*
 * Sub product entry with a validity flag, a price and an expire value, read by ProductQuery for
 * plan checks.
 */
package com.privetra.fui.net.entity.product;

import java.io.Serializable;

public class SubProduct implements Serializable {
    public boolean valid;

    public Price price;

    public long expire;

    @Override
    public String toString() {
        return "SubProduct{" +
                "valid=" + valid +
                ", price=" + price +
                ", expire=" + expire +
                '}';
    }
}
