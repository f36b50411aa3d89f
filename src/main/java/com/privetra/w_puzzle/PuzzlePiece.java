package com.privetra.w_puzzle;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

/**
 * One picture of a collage: it fills its area (centre crop), and can be moved inside it, rotated
 * and flipped.
 */
public class PuzzlePiece {
    private final Bitmap bitmap;
    private final String path;
    private final RectF area = new RectF();
    private float rotation;
    private boolean flipHorizontal;
    private boolean flipVertical;
    private float offsetX;
    private float offsetY;

    public PuzzlePiece(Bitmap bitmap, String path) {
        this.bitmap = bitmap;
        this.path = path;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public String getPath() {
        return path;
    }

    public RectF getArea() {
        return area;
    }

    void setArea(RectF rect) {
        area.set(rect);
    }

    void rotate(float degrees) {
        rotation = (rotation + degrees) % 360;
    }

    void flipHorizontal() {
        flipHorizontal = !flipHorizontal;
    }

    void flipVertical() {
        flipVertical = !flipVertical;
    }

    void moveBy(float dx, float dy) {
        offsetX += dx;
        offsetY += dy;
    }

    /**
     * Maps the bitmap so it covers the area after rotation; the offset moves it inside the area.
     */
    public Matrix getMatrix() {
        Matrix matrix = new Matrix();
        if (bitmap == null) return matrix;
        boolean turned = Math.abs(rotation) % 180 == 90;
        float w = turned ? bitmap.getHeight() : bitmap.getWidth();
        float h = turned ? bitmap.getWidth() : bitmap.getHeight();
        float scale = Math.max(area.width() / w, area.height() / h);
        matrix.postTranslate(-bitmap.getWidth() / 2f, -bitmap.getHeight() / 2f);
        matrix.postScale(flipHorizontal ? -scale : scale, flipVertical ? -scale : scale);
        matrix.postRotate(rotation);
        matrix.postTranslate(area.centerX() + offsetX, area.centerY() + offsetY);
        return matrix;
    }

    void draw(Canvas canvas, Paint paint, float padding, float radian) {
        if (bitmap == null || bitmap.isRecycled()) return;
        RectF clip = new RectF(area);
        clip.inset(padding, padding);
        Path path = new Path();
        path.addRoundRect(clip, radian, radian, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(path);
        canvas.drawBitmap(bitmap, getMatrix(), paint);
        canvas.restore();
    }
}
