package com.privetra.w_sticker.model;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.privetra.saving.Param;
import com.privetra.saving.SavingStampX;
import com.privetra.saving.SavingSticker;

/**
 * One movable drawable on the sticker layer: its drawable, its 3x3 matrix and a tag. A tag that is
 * a Param (SavingSticker, SavingSignature, SavingStampX) is what gets saved and toggled.
 */
public class StickerSpec {
    public boolean visible = true;

    protected Drawable drawable;
    protected final Matrix matrix = new Matrix();
    private Object tag;
    /** False until a matrix is given: the view then places the sticker in its middle. */
    boolean placed;

    public StickerSpec(Drawable drawable) {
        this.drawable = drawable;
    }

    public Param getParam() {
        return tag instanceof Param ? (Param) tag : null;
    }

    public Param getToggle() {
        return getParam();
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public Matrix getMatrix() {
        return matrix;
    }

    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
    }

    public Drawable getDrawable() {
        return drawable;
    }

    public int getWidth() {
        return drawable == null ? 0 : Math.max(1, drawable.getIntrinsicWidth());
    }

    public int getHeight() {
        return drawable == null ? 0 : Math.max(1, drawable.getIntrinsicHeight());
    }

    /** The drawable's rect mapped through the matrix (axis-aligned). */
    public RectF getBounds() {
        RectF r = new RectF(0, 0, getWidth(), getHeight());
        matrix.mapRect(r);
        return r;
    }

    /** The four corners mapped through the matrix: lt, rt, rb, lb as x,y pairs. */
    public float[] getCorners() {
        float w = getWidth(), h = getHeight();
        float[] pts = {0, 0, w, 0, w, h, 0, h};
        matrix.mapPoints(pts);
        return pts;
    }

    public float[] getCenter() {
        float[] c = {getWidth() / 2f, getHeight() / 2f};
        matrix.mapPoints(c);
        return c;
    }

    /** True when the view point (x, y) falls on the drawable, whatever the rotation. */
    public boolean contains(float x, float y) {
        Matrix inverse = new Matrix();
        if (!matrix.invert(inverse)) return false;
        float[] p = {x, y};
        inverse.mapPoints(p);
        return p[0] >= 0 && p[1] >= 0 && p[0] <= getWidth() && p[1] <= getHeight();
    }

    public boolean placedOnView() {
        return placed;
    }

    public void applyState(float[] values) {
        if (values == null) return;
        matrix.setValues(values);
        placed = true;
    }

    public void draw(Canvas canvas) {
        if (drawable == null) return;
        canvas.save();
        canvas.concat(matrix);
        drawable.setBounds(0, 0, getWidth(), getHeight());
        drawable.draw(canvas);
        canvas.restore();
    }

    public void recycle() {
        if (drawable instanceof BitmapDrawable) {
            Bitmap b = ((BitmapDrawable) drawable).getBitmap();
            if (b != null && !b.isRecycled()) b.recycle();
        }
    }

    public StickerSpec withStamp(SavingStampX stamp) {
        setTag(stamp);
        return this;
    }

    public StickerSpec withSticker(SavingSticker sticker) {
        setTag(sticker);
        return this;
    }

    public StickerSpec withMatrix(float[] values) {
        applyState(values);
        return this;
    }

    public StickerSpec build() {
        return this;
    }
}
