/*
 * A Serializable holder for a product list and a coupon list. It declares only getters, so both
 * fields stay null until something fills them by reflection or deserialization.
 */
package com.privetra.fui.pay.entity;

import com.privetra.fui.net.entity.coupon.CouponC;
import com.privetra.fui.net.entity.product.Product;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PayQueryResult implements Serializable {
    private List<Product> products;
    private ArrayList<CouponC> coupons;

    public List<Product> getProducts() {
        return products;
    }

    public ArrayList<CouponC> getCoupons() {
        return coupons;
    }
}
