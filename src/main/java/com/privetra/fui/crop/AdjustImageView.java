package com.privetra.fui.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Perspective crop: four corner handles over the image; the quadrilateral they span is stretched
 * into a rectangle.
 */
public class AdjustImageView extends View {

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Matrix imageMatrix = new Matrix();
    private Bitmap bgBitmap;
    private Bitmap image;
    // Corners in image pixels: top-left, top-right, bottom-right, bottom-left
    private final PointF[] corners = new PointF[4];
    private int dragged = -1;

    public AdjustImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setColor(Color.WHITE);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(3);
        pointPaint.setColor(0xFF33B5E5);
    }

    public void setBgBitmap(Bitmap bitmap) {
        bgBitmap = bitmap;
        invalidate();
    }

    public void setImageToCrop(Bitmap bitmap) {
        image = bitmap;
        if (bitmap != null) {
            float w = bitmap.getWidth(), h = bitmap.getHeight();
            corners[0] = new PointF(0, 0);
            corners[1] = new PointF(w, 0);
            corners[2] = new PointF(w, h);
            corners[3] = new PointF(0, h);
        }
        invalidate();
    }

    /** False without an image or when the corners no longer make a convex quadrilateral. */
    public boolean canCrop() {
        if (image == null || corners[0] == null) {
            return false;
        }
        float sign = 0;
        for (int i = 0; i < 4; i++) {
            PointF a = corners[i], b = corners[(i + 1) % 4], c = corners[(i + 2) % 4];
            float cross = (b.x - a.x) * (c.y - b.y) - (b.y - a.y) * (c.x - b.x);
            if (cross == 0 || (sign != 0 && Math.signum(cross) != sign)) {
                return false;
            }
            sign = Math.signum(cross);
        }
        return true;
    }

    public Bitmap getCroppedBitmap() {
        int width = Math.round(Math.max(dist(corners[0], corners[1]), dist(corners[3], corners[2])));
        int height = Math.round(Math.max(dist(corners[0], corners[3]), dist(corners[1], corners[2])));
        float[] src = new float[8];
        for (int i = 0; i < 4; i++) {
            src[i * 2] = corners[i].x;
            src[i * 2 + 1] = corners[i].y;
        }
        float[] dst = {0, 0, width, 0, width, height, 0, height};
        Matrix matrix = new Matrix();
        matrix.setPolyToPoly(src, 0, dst, 0, 4);
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        new Canvas(result).drawBitmap(image, matrix, bitmapPaint);
        return result;
    }

    private static float dist(PointF a, PointF b) {
        return (float) Math.hypot(a.x - b.x, a.y - b.y);
    }

    private void updateMatrix() {
        imageMatrix.reset();
        if (image == null || getWidth() == 0) {
            return;
        }
        float scale = Math.min((float) getWidth() / image.getWidth(), (float) getHeight() / image.getHeight());
        imageMatrix.postScale(scale, scale);
        imageMatrix.postTranslate((getWidth() - image.getWidth() * scale) / 2, (getHeight() - image.getHeight() * scale) / 2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The whole source stays dimmed behind the part being adjusted
        if (bgBitmap != null && !bgBitmap.isRecycled()) {
            canvas.save();
            canvas.scale((float) getWidth() / bgBitmap.getWidth(), (float) getHeight() / bgBitmap.getHeight());
            canvas.drawBitmap(bgBitmap, 0, 0, bitmapPaint);
            canvas.restore();
            canvas.drawColor(0xB0000000);
        }
        if (image == null || image.isRecycled()) {
            return;
        }
        updateMatrix();
        canvas.drawBitmap(image, imageMatrix, bitmapPaint);
        float[] pts = new float[8];
        for (int i = 0; i < 4; i++) {
            pts[i * 2] = corners[i].x;
            pts[i * 2 + 1] = corners[i].y;
        }
        imageMatrix.mapPoints(pts);
        Path path = new Path();
        path.moveTo(pts[0], pts[1]);
        for (int i = 1; i < 4; i++) {
            path.lineTo(pts[i * 2], pts[i * 2 + 1]);
        }
        path.close();
        canvas.drawPath(path, linePaint);
        for (int i = 0; i < 4; i++) {
            canvas.drawCircle(pts[i * 2], pts[i * 2 + 1], 16, pointPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (image == null) {
            return false;
        }
        updateMatrix();
        Matrix inverse = new Matrix();
        imageMatrix.invert(inverse);
        float[] p = {event.getX(), event.getY()};
        inverse.mapPoints(p);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragged = -1;
                float best = Float.MAX_VALUE;
                for (int i = 0; i < 4; i++) {
                    float d = dist(corners[i], new PointF(p[0], p[1]));
                    if (d < best) {
                        best = d;
                        dragged = i;
                    }
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragged >= 0) {
                    corners[dragged].set(Math.max(0, Math.min(image.getWidth(), p[0])),
                            Math.max(0, Math.min(image.getHeight(), p[1])));
                    invalidate();
                }
                return true;
            default:
                dragged = -1;
                return true;
        }
    }
}
