/*
 * Source-retained int codes 1 to 3 for the outcome of sending a coupon.
 */
package com.privetra.share;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface SendCouponResult {
    int EmptyCode = 1;
    int NoPrivilege = 2;
    int Ok = 3;
}
