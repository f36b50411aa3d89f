package com.privetra.fui.utils.pattern;

/**
 * Concentric rings around the centre.
 */
class Style10Pattern extends PatternGenerator {

    private static int clamp(double v) {
        return (int) Math.max(0, Math.min(255, v));
    }

    private double ring(int x, int y, double phase) {
        double d = Math.sqrt(square(x - size / 2.0) + square(y - size / 2.0));
        return 127.5 + 127.5 * Math.sin(d / size * 40 + phase);
    }

    @Override
    int red(int x, int y) {
        return clamp(ring(x, y, 0));
    }

    @Override
    int green(int x, int y) {
        return clamp(ring(x, y, 2));
    }

    @Override
    int blue(int x, int y) {
        return clamp(ring(x, y, 4));
    }
}
