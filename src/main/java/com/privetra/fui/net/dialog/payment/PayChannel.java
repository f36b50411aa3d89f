package com.privetra.fui.net.dialog.payment;

import android.content.Context;

/**
 * Subclasses map a pay unit to a URL, and pay returns 0, 1 or 2 as documented below.
 */
public abstract class PayChannel {

    /**
     * Get pay url for pay unit.
     *
     * @param unit pay unit.
     * @return pay url of the unit.
     */
    protected abstract String getPayUrl(Context context, int unit);

    /**
     * The pay method of pay channel like WeChat or so.
     *
     * @param context context.
     * @param unit    pay unit.
     * @return 0 for success, 1 for app not installed or not launched and 2 for error
     */
    public abstract int pay(Context context, int unit);

}
