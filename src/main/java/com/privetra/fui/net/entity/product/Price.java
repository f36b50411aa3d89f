package com.privetra.fui.net.entity.product;

import java.io.Serializable;

/**
 * One price of a sub product: months bought, money in fen, or the points it costs.
 */
public class Price implements Serializable {
    private static final long serialVersionUID = 1L;

    private int month;

    private int value;

    private int point;

    public int getMonth() {
        return month;
    }

    public int getValue() {
        return value;
    }

    public Integer getPoint() {
        return point;
    }

    @Override
    public String toString() {
        return "Price{" +
                "month=" + month +
                ", value=" + value +
                ", point=" + point +
                '}';
    }
}
