/*
 * Holds the product type and month sent with a points exchange request, and prints both in
 * toString.
 */
package com.privetra.fui.net.entity.point;

import java.io.Serializable;

public class ExchangeParam implements Serializable {

    public int productType; //商品类型
    public int month;//月份

    public ExchangeParam(int productType, int month) {
        this.productType = productType;
        this.month = month;
    }


    @Override
    public String toString() {
        return "ExchangeParam{" +
                "productType=" + productType +
                ", month=" + month +
                '}';
    }
}
