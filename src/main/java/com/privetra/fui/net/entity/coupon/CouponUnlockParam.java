/*
 * Request body carrying the list of coupon strings to unlock. The constructor stores the given
 * list reference and does not copy it.
 */
package com.privetra.fui.net.entity.coupon;

import java.io.Serializable;
import java.util.List;

public class CouponUnlockParam implements Serializable {

	public List<String> coupons;

	public CouponUnlockParam(List<String> coupons) {
		this.coupons = coupons;
	}

	@Override
	public String toString() {
		return "CouponUnlockParam{" + "coupons=" + coupons + '}';
	}
}
