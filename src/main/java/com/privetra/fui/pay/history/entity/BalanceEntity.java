package com.privetra.fui.pay.history.entity;

import com.privetra.common.tool.DurationFormatter;
import com.privetra.fui.FuiApplication;
import com.privetra.fui.R;
import com.privetra.fui.pay.PayTextFormatter;
import com.privetra.fui.pay.history.HistoryHelper;

/**
 * A purchase record of /fui/balance/history: state 1 is a payment, 2 an invite reward.
 */
public class BalanceEntity implements BalanceItem {
    private static final int STATE_REWARD = 2;

    private long id;
    private String time;
    private String format;
    private int productType;
    private int month;
    private int money;
    public int state;
    public String avatar;

    public BalanceEntity(String time, String format, int productType, int month, int money, int state) {
        this.time = time;
        this.format = format;
        this.productType = productType;
        this.month = month;
        this.money = money;
        this.state = state;
    }

    public static boolean isReward(int state) {
        return state == STATE_REWARD;
    }

    @Override
    public String getName() {
        String title = FuiApplication.getInstance().getString(productType == 2 ? R.string.vip_title_g : R.string.vip_title_d);
        return String.format(format == null ? HistoryHelper.defaultFormat() : format, DurationFormatter.formatDuration(month), title);
    }

    @Override
    public String getTime() {
        return time;
    }

    @Override
    public String getState() {
        return FuiApplication.getInstance().getString(isReward(state) ? R.string.balance_state_reward : R.string.balance_state_paid);
    }

    @Override
    public String getMoney() {
        return (isReward(state) ? "+" : "-") + PayTextFormatter.formatPrice(money);
    }

    @Override
    public String getAvatar() {
        return avatar;
    }

    @Override
    public String getID() {
        return String.valueOf(id);
    }

    @Override
    public boolean canShowUse() {
        return false;
    }
}
