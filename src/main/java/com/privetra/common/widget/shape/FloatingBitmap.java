package com.privetra.common.widget.shape;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.privetra.common.image.MathUtils;
import com.privetra.common.util.DisplayUtil;

/**
 * <p>
 * Floating bitmap description. Every piece is based on {@link #startX} and {@link #startY}
 * translate() plus a rotation around a random pivot to get the visual effect.
 */
class FloatingBitmap implements Comparable {
    Matrix matrix;
    Bitmap bitmap;

    // location parameters
    private int startX;
    private int startY;
    private int order;
    private int limitY;

    // variant parameters
    private float rotationSpeed;
    private int pivotX;
    private int pivotY;
    private float amplitude;

    /**
     * Matrix, pivot, amplitude and limit are only set for a non-null bitmap, and advance() needs
     * the matrix.
     */
    public FloatingBitmap(int x, int y, Bitmap bitmap, int order) {
        this.bitmap = bitmap;
        this.startX = x;
        this.startY = y;
        this.order = order;
        if (bitmap != null) {
            this.matrix = new Matrix();
            this.matrix.postTranslate(x, y); // default is translated
            this.amplitude = MathUtils.randomFloatBetween(1, 4);
            this.pivotX = MathUtils.randomInt(bitmap.getWidth());
            this.pivotY = MathUtils.randomInt(bitmap.getHeight());
            this.rotationSpeed = MathUtils.randomFloat(0.6f) * (MathUtils.randomBoolean() ? 1 : -1);
            int maxValue = bitmap.getWidth() > bitmap.getHeight() ? bitmap.getWidth() : bitmap.getHeight();
            this.limitY = maxValue;
            // The piece counts as gone once it is a full screen height plus its longest side below
            // y = 0, so it is off screen in any rotation.
            this.limitY = maxValue + DisplayUtil.screenHeight;
        }
    }

    @Override
    public int compareTo(Object o) {
        // Sorts in ascending order.
        return order - ((FloatingBitmap) o).order;
    }

    /**
     * Returns false once the piece has fallen past limitY.
     */
    public boolean advance(float delta) {
        // slow increase then speed
        float d = (float) Math.pow(delta * 1.1226f, 2) * 8f * amplitude;
        float newY = startY + d * DisplayUtil.screenHeight / 10f;
        matrix.reset();
        // Rotation also grows with delta squared, up to 0.6 turns either way at delta 1.
        matrix.setRotate(rotationSpeed * (delta * delta) * 360, pivotX, pivotY);
        matrix.postTranslate(startX, newY);
        return newY <= limitY;
    }


}
