package com.privetra.common.widget.eatanimate;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * Three dots that pulse one after another while loading. It stays blank until started.
 */
public class PsdLoadingView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ValueAnimator pulse = ValueAnimator.ofFloat(0f, 3f);
    private float phase;

    public PsdLoadingView(Context context) {
        this(context, null);
    }

    public PsdLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.GRAY);
        pulse.setDuration(900);
        pulse.setRepeatCount(ValueAnimator.INFINITE);
        pulse.setInterpolator(new LinearInterpolator());
        pulse.addUpdateListener(animation -> {
            phase = (float) animation.getAnimatedValue();
            invalidate();
        });
    }

    public void start() {
        if (!pulse.isStarted()) {
            pulse.start();
        }
    }

    /**
     * Stops a running animation, or starts a stopped one.
     */
    public void toggle() {
        if (pulse.isStarted()) {
            pulse.cancel();
            invalidate();
        } else {
            start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        pulse.cancel();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!pulse.isStarted()) {
            return;
        }
        float step = getWidth() / 3f;
        float maxRadius = Math.min(step, getHeight()) / 2f * 0.8f;
        for (int i = 0; i < 3; i++) {
            // Each dot is biggest when the phase passes its index.
            float distance = Math.abs(phase - i - 0.5f);
            float scale = Math.max(0.3f, 1f - Math.min(distance, 3f - distance));
            canvas.drawCircle(step * i + step / 2, getHeight() / 2f, maxRadius * scale, paint);
        }
    }
}
