package com.privetra.fui.utils.pattern;

/**
 * Radial sectors around the centre.
 */
class Style50Pattern extends PatternGenerator {

    private static int clamp(double v) {
        return (int) Math.max(0, Math.min(255, v));
    }

    private double angle(int x, int y) {
        return Math.atan2(y - size / 2.0, x - size / 2.0);
    }

    @Override
    int red(int x, int y) {
        return clamp(127.5 + 127.5 * Math.cos(angle(x, y) * 6));
    }

    @Override
    int green(int x, int y) {
        return clamp(127.5 + 127.5 * Math.sin(angle(x, y) * 6));
    }

    @Override
    int blue(int x, int y) {
        return clamp(255.0 * Math.min(size, Math.hypot(x - size / 2.0, y - size / 2.0)) / size);
    }
}
