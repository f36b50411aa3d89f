/*
 * An ArrayList subtype created empty that carries a status code, so failures and outcomes travel
 * through the same List<CouponC> stream as real server lists and are told apart with instanceof.
 * Codes 100 and 200 are popup outcomes, 1 to 7 come from fetchFromServer's failure branches, and
 * -1 is the default.
 */
package com.privetra.fui.net.coupon;

import com.privetra.fui.net.entity.coupon.CouponC;

import java.util.ArrayList;

public class CouponResult extends ArrayList<CouponC> {

    public static final int CODE_UNKNOWN = -1;

    static final int CODE_RECEIVE = 200;
    static final int CODE_USE = 100;

    static final int CODE_NO_NET = 1;
    static final int CODE_UNKNOWN_TIME = 2;
    static final int CODE_IN_SYC = 3;
    static final int CODE_SHIELD_TOO_ADVANCE = 4;
    static final int CODE_NET_FAIL = 5;
    static final int CODE_DATA_EMPTY = 6;
    static final int CODE_EXCEPTION = 7;

    private int code = CODE_UNKNOWN;

    /**
     * Package-private, so only the coupon package creates these; building one can delete the
     * coupon cache as a side effect.
     */
    CouponResult(int code) {
        this.code = code;
        // Any failure code except no network or sync in progress invalidates the cached coupons
        if (code != CODE_RECEIVE && code != CODE_USE
                && code != CODE_NO_NET && code != CODE_IN_SYC) {
            CouponManager.getInstance().clearCache();
        }
    }

    int getCode() {
        return code;
    }


}
