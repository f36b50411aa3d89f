package com.privetra.common.widget.toggle;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A switch whose knob slides between off (left) and on (right) while the track colour blends
 * from grey to green. The listener hears every step of a slide with LEFT_TO_RIGHT or
 * RIGHT_TO_LEFT, and its end with RIGHT (on) or LEFT (off).
 */
public class FaceOffToggleButton extends View {

    public interface OnStateChangeListener {
        void onStateChange(float percent, ColorInterpolator.SlideDirection direction, FaceOffToggleButton view);
    }

    private static final int OFF_COLOR = 0xFFBDBDBD;
    private static final int ON_COLOR = 0xFF4CAF50;
    private static final long SLIDE_DURATION = 200;

    private boolean checked;
    // Knob position, 0 at the left (off) and 1 at the right (on).
    private float percent;
    private ValueAnimator slide;
    private OnStateChangeListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF track = new RectF();

    public FaceOffToggleButton(Context context) {
        this(context, null);
    }

    public FaceOffToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnStateChangeListener(OnStateChangeListener listener) {
        this.listener = listener;
    }

    public boolean isChecked() {
        return checked;
    }

    public void toggle() {
        setChecked(!checked);
    }

    /**
     * Slides the knob to the new state; a state that is already set does nothing.
     */
    public void setChecked(boolean checked) {
        if (this.checked == checked) {
            return;
        }
        this.checked = checked;
        if (slide != null) {
            slide.cancel();
        }
        final ColorInterpolator.SlideDirection moving = checked
                ? ColorInterpolator.SlideDirection.LEFT_TO_RIGHT : ColorInterpolator.SlideDirection.RIGHT_TO_LEFT;
        final float target = checked ? 1f : 0f;
        slide = ValueAnimator.ofFloat(percent, target);
        slide.setDuration(SLIDE_DURATION);
        slide.addUpdateListener(animation -> {
            percent = (float) animation.getAnimatedValue();
            invalidate();
            if (percent != target) {
                notifyState(moving);
            }
        });
        slide.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!cancelled) {
                    percent = target;
                    invalidate();
                    notifyState(target == 1f ? ColorInterpolator.SlideDirection.RIGHT
                            : ColorInterpolator.SlideDirection.LEFT);
                }
            }
        });
        slide.start();
    }

    private void notifyState(ColorInterpolator.SlideDirection direction) {
        if (listener != null) {
            listener.onStateChange(percent, direction, this);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize((int) (44 * density), widthMeasureSpec),
                resolveSize((int) (24 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float height = getHeight();
        track.set(0, 0, getWidth(), height);
        paint.setColor(ColorInterpolator.interpolate(OFF_COLOR, ON_COLOR, percent,
                ColorInterpolator.InterpolateMode.RGB));
        canvas.drawRoundRect(track, height / 2, height / 2, paint);
        float radius = height / 2 * 0.8f;
        float cx = height / 2 + (getWidth() - height) * percent;
        paint.setColor(Color.WHITE);
        canvas.drawCircle(cx, height / 2, radius, paint);
    }
}
