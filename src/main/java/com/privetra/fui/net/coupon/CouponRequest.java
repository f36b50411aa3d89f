/*
 * Serializable holder passed to FuiApi.fetchSystemCoupons with the latest cached coupon, null
 * unless type 3 found one, plus the pay info and load type.
 */
package com.privetra.fui.net.coupon;

import com.privetra.fui.net.entity.coupon.CouponC;
import com.privetra.fui.pay.entity.PackageProduct;

import java.io.Serializable;

public class CouponRequest implements Serializable {
    private final CouponC coupon;
    private PackageProduct payInfo;
    /**
     * Stays -1 until setType is called.
     */
    private int type = -1;

    public CouponRequest(CouponC coupon) {
        this.coupon = coupon;
    }

    public void setPayInfo(PackageProduct payInfo) {
        this.payInfo = payInfo;
    }

    public void setType(int type) {
        this.type = type;
    }

}
