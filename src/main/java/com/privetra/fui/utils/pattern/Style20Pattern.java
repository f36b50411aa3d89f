package com.privetra.fui.utils.pattern;

/**
 * Diagonal stripes.
 */
class Style20Pattern extends PatternGenerator {

    private static int clamp(double v) {
        return (int) Math.max(0, Math.min(255, v));
    }

    @Override
    int red(int x, int y) {
        return clamp(127.5 + 127.5 * Math.sin((x + y) * 20.0 / size));
    }

    @Override
    int green(int x, int y) {
        return clamp(127.5 + 127.5 * Math.sin((x - y) * 20.0 / size));
    }

    @Override
    int blue(int x, int y) {
        return clamp(255.0 * y / size);
    }
}
