package com.privetra.fui.utils.pattern;

/**
 * Plasma: summed sine waves.
 */
class Style40Pattern extends PatternGenerator {

    private static int clamp(double v) {
        return (int) Math.max(0, Math.min(255, v));
    }

    private double plasma(int x, int y) {
        double u = x * 16.0 / size, v = y * 16.0 / size;
        return (Math.sin(u) + Math.sin(v) + Math.sin((u + v) / 2) + Math.sin(Math.sqrt(u * u + v * v))) / 4;
    }

    @Override
    int red(int x, int y) {
        return clamp(127.5 + 127.5 * Math.sin(Math.PI * plasma(x, y)));
    }

    @Override
    int green(int x, int y) {
        return clamp(127.5 + 127.5 * Math.cos(Math.PI * plasma(x, y)));
    }

    @Override
    int blue(int x, int y) {
        return clamp(127.5 - 127.5 * Math.sin(Math.PI * plasma(x, y)));
    }
}
