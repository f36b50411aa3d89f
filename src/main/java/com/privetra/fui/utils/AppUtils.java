package com.privetra.fui.utils;

/**
 * Small helpers of the editor strip.
 */
public class AppUtils {

    public static void reportError(Throwable throwable) {
        UiHelper.reportError(throwable);
    }

    /**
     * Ratio index of a shape bundle; indices run from 0 (free) upwards, a negative one means free.
     */
    public static int getRatio(int index) {
        return Math.max(0, index);
    }
}
