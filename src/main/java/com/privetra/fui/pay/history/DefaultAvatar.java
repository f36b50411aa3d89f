package com.privetra.fui.pay.history;

/**
 * Avatar of rows without a user picture: an empty address, so the list shows its placeholder.
 */
public class DefaultAvatar {

    public static String getDefaultAvatar() {
        return "";
    }
}
