package com.privetra.fui.bz.bundle.util;

/**
 * The two drawables of one card-frame finish: the body (_b) and the tail (_c).
 */
public class FrameDrawablePair {
    private final int bodyResId;
    private final int tailResId;

    public FrameDrawablePair(int bodyResId, int tailResId) {
        this.bodyResId = bodyResId;
        this.tailResId = tailResId;
    }

    public int getBodyResId() {
        return bodyResId;
    }

    public int getTailResId() {
        return tailResId;
    }
}
