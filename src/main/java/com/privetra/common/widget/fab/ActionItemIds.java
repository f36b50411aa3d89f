package com.privetra.common.widget.fab;

/**
 * Item ids as the menu reports them: a long click carries the item id with a flag bit set.
 */
public final class ActionItemIds {

    private static final int LONG_CLICK = 1 << 30;

    private ActionItemIds() {
    }

    static int longClick(int itemId) {
        return itemId | LONG_CLICK;
    }

    public static boolean isLongClick(int id) {
        return (id & LONG_CLICK) != 0;
    }

    public static int getItemId(int id) {
        return id & ~LONG_CLICK;
    }
}
