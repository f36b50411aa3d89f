/*
 * Base for per-pixel generators: subclasses supply red, green and blue for a coordinate, colorAt
 * combines them with Color.rgb, and size starts at 1024 until setSize replaces it.
 */
package com.privetra.fui.utils.pattern;

import android.graphics.Color;

@SuppressWarnings("unused")
abstract class PatternGenerator {
    abstract int red(int x, int y);

    abstract int green(int x, int y);

    abstract int blue(int x, int y);

    protected int size = 1024;
    protected int mask = size - 1;

    public int colorAt(int x, int y) {
        return Color.rgb(red(x, y), green(x, y), blue(x, y));
    }

    public void setSize(int size) {
        this.size = size;
    }

    protected double square(double n) {
        return (n * n);
    }

    protected int square(int n) {
        return (n * n);
    }
}
