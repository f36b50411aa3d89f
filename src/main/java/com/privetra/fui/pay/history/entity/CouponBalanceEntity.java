package com.privetra.fui.pay.history.entity;

import com.privetra.common.image.DateUtil;
import com.privetra.common.tool.DurationFormatter;
import com.privetra.fui.FuiApplication;
import com.privetra.fui.R;
import com.privetra.fui.net.entity.coupon.CouponC;
import com.privetra.fui.pay.PayTextFormatter;
import com.privetra.fui.pay.history.DefaultAvatar;

/**
 * An owned coupon shown in the history list; an unused one that has not expired can be used.
 */
public class CouponBalanceEntity implements BalanceItem {
    private final CouponC coupon;

    public CouponBalanceEntity(CouponC coupon) {
        this.coupon = coupon;
    }

    @Override
    public String getName() {
        String title = FuiApplication.getInstance().getString(coupon.productType == 2 ? R.string.vip_title_g : R.string.vip_title_d);
        return DurationFormatter.formatDuration(coupon.month) + title;
    }

    @Override
    public String getTime() {
        return DateUtil.formatMonthDayYear(coupon.expires);
    }

    @Override
    public String getState() {
        return FuiApplication.getInstance().getString(canShowUse() ? R.string.balance_state_coupon : R.string.balance_state_coupon_used);
    }

    @Override
    public String getMoney() {
        return PayTextFormatter.formatPrice(coupon.money);
    }

    @Override
    public String getAvatar() {
        return DefaultAvatar.getDefaultAvatar();
    }

    @Override
    public String getID() {
        return coupon.getCouponCodeOrInviteCode();
    }

    @Override
    public boolean canShowUse() {
        return coupon.status == 0 && coupon.expires > System.currentTimeMillis();
    }
}
