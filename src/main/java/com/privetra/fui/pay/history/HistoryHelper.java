package com.privetra.fui.pay.history;

/**
 * Text of history rows.
 */
public class HistoryHelper {

    /**
     * Row name: the duration, then the plan title.
     */
    public static String defaultFormat() {
        return "%1$s%2$s";
    }
}
