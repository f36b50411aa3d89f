/*
 * Serializable snapshot of fetched products with the key and stamp they were fetched under,
 * written to disk by ProductManager and checked before reuse.
 */
package com.privetra.fui.net.entity.product;

import java.io.Serializable;
import java.util.List;

public class ProductBundle implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Hash of the IDBundle used for the fetch; ProductQuery.clearBundle resets it to 0.
     */
    public int fetchingParamKey;

    public String fetchingHourStamp;

    public final List<Product> products;

    public ProductBundle(int paramKey, String hourStamp, List<Product> products) {
        this.fetchingParamKey = paramKey;
        this.fetchingHourStamp = hourStamp;
        this.products = products;
    }

    @Override
    public String toString() {
        return "ProductBundle{" +
                "fetchingParamKey=" + fetchingParamKey +
                ", fetchingHourStamp='" + fetchingHourStamp + '\'' +
                ", products=" + products +
                '}';
    }
}
