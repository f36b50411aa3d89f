/*
 * Builds a multi-stop linear gradient that is mirrored past its end points. It records the
 * absolute horizontal and vertical span between those points so that matchesSize can compare a
 * requested size approximately.
 */
package com.privetra.fui.bz.bundle.main;

import android.graphics.LinearGradient;
import android.graphics.PointF;
import android.graphics.Shader;

import com.privetra.common.image.MathUtils;

public class MirrorGradient extends LinearGradient {

    private final float width;
    private final float height;

    public MirrorGradient(PointF p0,
                          PointF p1,
                          int[] colors,
                          float[] positions) {
        super(p0.x, p0.y, p1.x, p1.y, colors, positions, Shader.TileMode.MIRROR);
        // For p0 (10, 20) and p1 (40, 5), width is 30 and height is 15; colors and positions play
        // no part in matching.
        this.width = Math.abs(p0.x - p1.x);
        this.height = Math.abs(p0.y - p1.y);
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    public boolean matchesSize(float width, float height) {
        return MathUtils.approximatelyEqual(width, this.width) && MathUtils.approximatelyEqual(height, this.height);
    }
}
