/*
 * Builds a two-colour linear gradient shader that repeats past its end points. It keeps those end
 * points and an integer key so that matches can test whether this gradient already fits a
 * requested set of coordinates and key.
 */
package com.privetra.fui.bz.bundle.main;

import android.graphics.LinearGradient;
import android.graphics.Shader;

import com.privetra.common.image.MathUtils;

public class ColorGradient extends LinearGradient {

    private final float startX;
    private final float startY;
    private final float endX;
    private final float endY;
    private final int colorKey;

    public ColorGradient(float x0,
                         float y0,
                         float x1,
                         float y1,
                         int color0,
                         int color1,
                         int tag) {
        super(x0, y0, x1, y1, color0, color1, Shader.TileMode.REPEAT);
        startX = x0;
        startY = y0;
        endX = x1;
        endY = y1;
        colorKey = tag;
    }

    public boolean matches(float x0,
                           float y0,
                           float x1,
                           float y1,
                           int key) {
        // The key must be exactly equal, while each coordinate only has to pass
        // MathUtils.approximatelyEqual, so small float differences still count as a match.
        return key == colorKey
                && MathUtils.approximatelyEqual(x0, startX)
                && MathUtils.approximatelyEqual(y0, startY)
                && MathUtils.approximatelyEqual(x1, endX)
                && MathUtils.approximatelyEqual(y1, endY);
    }
}
