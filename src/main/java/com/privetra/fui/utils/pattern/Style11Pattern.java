package com.privetra.fui.utils.pattern;

/**
 * XOR texture of the coordinates.
 */
class Style11Pattern extends PatternGenerator {

    private static int clamp(double v) {
        return (int) Math.max(0, Math.min(255, v));
    }

    @Override
    int red(int x, int y) {
        return (x ^ y) & 0xFF;
    }

    @Override
    int green(int x, int y) {
        return ((x * 2) ^ y) & 0xFF;
    }

    @Override
    int blue(int x, int y) {
        return (x ^ (y * 2)) & 0xFF;
    }
}
