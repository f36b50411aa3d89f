/*
 * Iterates a 15-step sine and cosine map seeded by the pixel's offset from (512, 512) scaled by
 * 1/512, then maps the final point to a channel: red from the squared magnitude, green and blue
 * from 2.5 and 15 times |u| respectively with blue using the map with u and v swapped; the centre
 * stays at 512 whatever size is set.
 */
package com.privetra.fui.utils.pattern;

@SuppressWarnings("unused")
class SinCosPattern extends PatternGenerator {

    @Override
    int red(int x, int y) {
        double u = 0, v = 0, m;
        for (int i = 0; i < 15; i++) {
            m = square(Math.sin(u)) - square(Math.cos(v));
            v = Math.sin(u) * 2 * Math.cos(v) + (y - 512.0) / 512.0;
            u = m + (x - 512.0) / 512.0;
        }
        return (int) (2.5 * (square(u) + square(v)));
    }

    @Override
    int green(int x, int y) {
        double u = 0, v = 0, m;
        for (int i = 0; i < 15; i++) {
            m = square(Math.sin(u)) - square(Math.cos(v));
            v = Math.sin(u) * 2 * Math.cos(v) + (y - 512.0) / 512.0;
            u = m + (x - 512.0) / 512.0;
        }
        return (int) (15 * Math.abs(u));
    }

    @Override
    int blue(int x, int y) {
        double u = 0, v = 0, m;
        for (int i = 0; i < 15; i++) {
            m = square(Math.sin(v)) - square(Math.cos(u));
            u = Math.sin(v) * 2 * Math.cos(u) + (y - 512.0) / 512.0;
            v = m + (x - 512.0) / 512.0;
        }
        return (int) (15 * Math.abs(u));
    }
}
