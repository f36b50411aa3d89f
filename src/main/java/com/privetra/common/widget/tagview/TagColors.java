package com.privetra.common.widget.tagview;

import java.util.Random;

/**
 * The soft background colours of tags.
 */
public final class TagColors {

    private static final int[] COLORS = {0xFFF0B27A, 0xFF82E0AA, 0xFF85C1E9, 0xFFF1948A,
            0xFFBB8FCE, 0xFFF7DC6F, 0xFF76D7C4, 0xFFAEB6BF};
    private static final Random RANDOM = new Random();

    private TagColors() {
    }

    public static int randomColor() {
        return COLORS[RANDOM.nextInt(COLORS.length)];
    }

    public static int getDefaultColor() {
        return COLORS[0];
    }
}
