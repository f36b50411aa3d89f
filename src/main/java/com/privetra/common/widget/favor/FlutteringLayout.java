package com.privetra.common.widget.favor;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.privetra.common.widget2.AnimatorEndListener;

import java.util.Random;

/**
 * Lets small hearts rise from the bottom centre, swaying and fading, like floating "likes".
 */
public class FlutteringLayout extends FrameLayout {

    private final Random random = new Random();

    public FlutteringLayout(Context context) {
        this(context, null);
    }

    public FlutteringLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Adds one heart of the given colour; it removes itself when its flight ends.
     */
    public void addFlutter(int color) {
        int size = (int) (24 * getResources().getDisplayMetrics().density);
        final HeartView heart = new HeartView(getContext(), color);
        LayoutParams params = new LayoutParams(size, size);
        params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        addView(heart, params);

        float height = getHeight() > 0 ? getHeight() : size * 10;
        float sway = (random.nextFloat() - 0.5f) * Math.max(getWidth(), size * 4) * 0.6f;
        AnimatorSet flight = new AnimatorSet();
        flight.playTogether(
                ObjectAnimator.ofFloat(heart, View.TRANSLATION_Y, 0, -height * (0.6f + 0.4f * random.nextFloat())),
                ObjectAnimator.ofFloat(heart, View.TRANSLATION_X, 0, sway),
                ObjectAnimator.ofFloat(heart, View.ALPHA, 1f, 0f),
                ObjectAnimator.ofFloat(heart, View.SCALE_X, 0.4f, 1f),
                ObjectAnimator.ofFloat(heart, View.SCALE_Y, 0.4f, 1f));
        flight.setDuration(1500 + random.nextInt(1500));
        flight.addListener(new AnimatorEndListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                removeView(heart);
            }
        });
        flight.start();
    }

    private static class HeartView extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path path = new Path();

        HeartView(Context context, int color) {
            super(context);
            paint.setColor(color);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float w = getWidth();
            float h = getHeight();
            path.reset();
            path.moveTo(w / 2, h * 0.9f);
            path.cubicTo(-w * 0.2f, h * 0.45f, w * 0.2f, -h * 0.1f, w / 2, h * 0.25f);
            path.cubicTo(w * 0.8f, -h * 0.1f, w * 1.2f, h * 0.45f, w / 2, h * 0.9f);
            canvas.drawPath(path, paint);
        }
    }
}
