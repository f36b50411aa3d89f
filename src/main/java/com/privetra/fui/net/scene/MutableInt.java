package com.privetra.fui.net.scene;

import java.io.Serializable;

/**
 * A use count kept in UsageCounter's map; a new one stands for the first use.
 */
class MutableInt implements Serializable {
    private static final long serialVersionUID = 1L;

    private int value = 1;

    void increment() {
        value++;
    }

    int get() {
        return value;
    }
}
