/*
 * Each channel adds a random step in [0, 1) to a static accumulator on every call and folds it
 * into a 0–255 triangle wave, so colors drift along pixel order and carry over between instances.
 */
package com.privetra.fui.utils.pattern;

@SuppressWarnings("unused")
class RandomWalkPattern extends PatternGenerator {
    static double r_walk = 0, g_walk = 0, b_walk = 0;

    @Override
    public int red(int x, int y) {
        r_walk += Math.random();
        // Example: a walk of 300.4 becomes 300, then 511 − 300 = 211.
        int r = ((int) r_walk) % 512;
        if (r > 255) {
            r = (511 - r);
        }
        return r;
    }

    @Override
    public int green(int x, int y) {
        g_walk += Math.random();
        int g = ((int) g_walk) % 512;
        if (g > 255) {
            g = (511 - g);
        }
        return g;
    }

    @Override
    public int blue(int x, int y) {
        b_walk += Math.random();
        int b = ((int) b_walk) % 512;
        if (b > 255) {
            b = (511 - b);
        }
        return b;
    }
}
