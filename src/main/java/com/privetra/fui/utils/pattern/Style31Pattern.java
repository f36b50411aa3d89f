package com.privetra.fui.utils.pattern;

/**
 * Checkerboard tinted by position.
 */
class Style31Pattern extends PatternGenerator {

    private static int clamp(double v) {
        return (int) Math.max(0, Math.min(255, v));
    }

    private boolean dark(int x, int y) {
        int cell = Math.max(1, size / 8);
        return ((x / cell) + (y / cell)) % 2 == 0;
    }

    @Override
    int red(int x, int y) {
        return dark(x, y) ? 40 : clamp(255.0 * x / size);
    }

    @Override
    int green(int x, int y) {
        return dark(x, y) ? 40 : clamp(255.0 * y / size);
    }

    @Override
    int blue(int x, int y) {
        return dark(x, y) ? 60 : 200;
    }
}
