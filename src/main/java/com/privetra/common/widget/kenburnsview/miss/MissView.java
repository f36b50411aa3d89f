package com.privetra.common.widget.kenburnsview.miss;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Shows a bitmap cropped to fill the view, slowly zooming in and drifting and then back (a Ken
 * Burns effect), for as long as the view is attached.
 */
public class MissView extends View {

    private static final long CYCLE_MS = 8000;

    private Bitmap image;
    private float phase;
    private final Matrix matrix = new Matrix();
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final ValueAnimator drift = ValueAnimator.ofFloat(0f, 1f);

    public MissView(Context context) {
        this(context, null);
    }

    public MissView(Context context, AttributeSet attrs) {
        super(context, attrs);
        drift.setDuration(CYCLE_MS);
        drift.setRepeatCount(ValueAnimator.INFINITE);
        drift.setRepeatMode(ValueAnimator.REVERSE);
        drift.addUpdateListener(animation -> {
            phase = (float) animation.getAnimatedValue();
            invalidate();
        });
    }

    public void setImage(Bitmap image) {
        this.image = image;
        if (image != null && isAttachedToWindow() && !drift.isStarted()) {
            drift.start();
        }
        invalidate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (image != null) {
            drift.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        drift.cancel();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (image == null || image.isRecycled() || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        // Centre-crop scale, zoomed up to 20% more as the phase runs, and shifted sideways by up
        // to half the overflow.
        float fill = Math.max(getWidth() / (float) image.getWidth(), getHeight() / (float) image.getHeight());
        float scale = fill * (1f + 0.2f * phase);
        float overflowX = image.getWidth() * scale - getWidth();
        float overflowY = image.getHeight() * scale - getHeight();
        matrix.setScale(scale, scale);
        matrix.postTranslate(-overflowX / 2 - overflowX / 2 * (phase - 0.5f), -overflowY / 2);
        canvas.drawBitmap(image, matrix, paint);
    }
}
