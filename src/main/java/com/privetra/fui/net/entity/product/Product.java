/*
 * Product entry with a type code, a bit-flag sale tag and its sub products; it is serializable so
 * it can be stored inside cached bundles.
 */
package com.privetra.fui.net.entity.product;

import com.privetra.saving.item.SelectableItem;

import java.io.Serializable;
import java.util.List;

public class Product extends SelectableItem implements Serializable {

    public int type;

    private int saleTag;

    public List<SubProduct> sub;

    public boolean isOnSale() {
        // Bit 1 marks on sale and bit 4 marks a resource, so saleTag 5 sets both.
        return (saleTag & 1) != 0;
    }

    public boolean isResource() {
        return (saleTag & 4) != 0;
    }

    @Override
    public String toString() {
        return "Product{" +
                "type=" + type +
                ", saleTag=" + saleTag +
                ", sub=" + sub +
                '}';
    }
}
