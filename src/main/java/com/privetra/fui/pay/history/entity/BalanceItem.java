package com.privetra.fui.pay.history.entity;

/**
 * One row of the purchase history: a paid balance entry or an owned coupon.
 */
public interface BalanceItem {
    String getName();

    String getTime();

    String getState();

    String getMoney();

    String getAvatar();

    String getID();

    boolean canShowUse();
}
