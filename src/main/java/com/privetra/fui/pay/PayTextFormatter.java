package com.privetra.fui.pay;

/**
 * Prices are kept in fen; the screen shows yuan with at most one decimal (1250 gives "12.5").
 */
public class PayTextFormatter {

    public static String formatPrice(int fen) {
        int jiao = Math.round(fen / 10f);
        if (jiao % 10 == 0) {
            return String.valueOf(jiao / 10);
        }
        return (jiao / 10) + "." + Math.abs(jiao % 10);
    }

    /**
     * Prices arrive in fen already, so this gives the value unchanged.
     */
    public static int toFen(int price) {
        return price;
    }
}
