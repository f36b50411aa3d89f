/*
 * Holds a bitmap with its source Uri and a rotation in degrees, and derives the matrix and the
 * swapped width and height needed to draw it turned.
 */
package com.privetra.fui.crop;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;

import com.privetra.common.tool.ImageUtils;

/**
 * 旋转图片
 *
 */
class RotatedBitmap {
    private Bitmap bitmap;
    /**
     * Kept within -359..359 by the modulo in the setter and constructor; negative angles stay
     * negative, for example -90.
     */
    private int rotation = 0;
    private Uri uri;

    public RotatedBitmap(Bitmap bitmap, Uri uri) {
        this.bitmap = bitmap;
        this.uri = uri;
    }

    RotatedBitmap(Bitmap bitmap, int rotation, Uri uri) {
        this.bitmap = bitmap;
        this.rotation = rotation % 360;
        this.uri = uri;
    }

    public Uri getUri() {
        return uri;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation % 360;
    }

    public int getRotation() {
        return rotation;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    // Rotates about the bitmap's centre, then moves it into the rotated display bounds
    public Matrix getMatrix() {
        Matrix matrix = new Matrix();
        if (bitmap == null) {
            return matrix;
        }

        if (rotation != 0) {
            // Example: a 200x100 bitmap at 90 degrees is shifted by (-100, -50), rotated, then
            // shifted by (50, 100), which is half its 100x200 display size.
            matrix.preTranslate(-(bitmap.getWidth() / 2), -(bitmap.getHeight() / 2));
            matrix.postRotate(rotation);
            matrix.postTranslate(getDisplayWidth() / 2, getDisplayHeight() / 2);
        }
        return matrix;
    }

    public boolean isRotated90() {
        // Counts whole quarter turns, so 90, 270 and -90 swap sides while 180 does not; 135 counts
        // as one turn and also swaps.
        return ((rotation / 90) % 2 != 0);
    }

    // Get the rotated height for the bitmap
    public int getDisplayHeight() {
        if (bitmap == null) {
            return 0;
        } else if (isRotated90()) {
            return bitmap.getWidth();
        } else {
            return bitmap.getHeight();
        }
    }

    // Get the rotated width for the bitmap
    public int getDisplayWidth() {
        if (bitmap == null) {
            return 0;
        } else if (isRotated90()) {
            return bitmap.getHeight();
        } else {
            return bitmap.getWidth();
        }
    }

    public void recycle() {
        // The reference is kept afterwards, so getBitmap still returns the same bitmap.
        ImageUtils.recycleBitmapArray(bitmap);
    }
}
