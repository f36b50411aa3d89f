/*
 * Response data of a points exchange: the point totals before and after, and the products the
 * server returned.
 */
package com.privetra.fui.net.entity.point;

import com.privetra.fui.net.entity.product.Product;

import java.io.Serializable;
import java.util.List;

public class ExchangePointResult implements Serializable {
    private long[] points; //新老积分列表,[lastPoint, currentPoint]
    private List<Product> products;

    public long[] getPoints() {
        return points;
    }


    public List<Product> getProducts() {
        return products;
    }
}
