/*
 * Draws a row of bars whose heights follow a wave. While playing, it colors the bars from left to
 * right in step with elapsed time over the set duration. startAnimation resets the clock and posts
 * a tick that advances phase and invalidates. Each onDraw reposts the tick 85 ms later until time
 * runs out or the view goes idle. stopAnimation and setIdle return all bars to the base color.
 * Sizes come from onSizeChanged, so drawing needs a laid-out view, and setAnimationTime must be
 * called before starting.
 */
package com.privetra.audio.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import com.privetra.fui.R;
import com.privetra.fui.utils.UiHelper;

public class WaveView extends View {

    private static final int barColor = UiHelper.getColor(R.color.audio_bubble_g);
    private static final int highlightColor = UiHelper.getColor(R.color.audio_bubble_w);

    private Paint paint;
    private int viewHeight;
    private int viewWidth;
    private int barWidth;
    private int barGap;
    private long duration = 0;
    private boolean idle = true;

    /**
     * Zero means the clock starts at the next onDraw; startAnimation resets it to zero.
     */
    private long startTime = 0;

    private int barCount;
    private double angleStep;
    private float baseline;
    private float maxBarHeight;
    /**
     * Advanced by each tick, and it drives the changing bar heights.
     */
    private int phase = 0;

    private Runnable tick;

    public WaveView(Context context, AttributeSet attrs) {
        super(context, attrs);

        tick = this::advancePhase;
        initPaint();
    }

    public void initPaint() {
        paint = new Paint();
        paint.setColor(barColor);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        viewWidth = getWidth();
        viewHeight = getHeight();

        barWidth = viewHeight / 12;
        barGap = viewHeight / 12;
        // Example for a view 120 px tall and 400 px wide: bar and gap are 10, angleStep is
        // (int)(20 * 7.5) / 180 = 0.83, baseline is 18, maxBarHeight is 102 and there are 20 bars.
        angleStep = (int) ((barWidth + barGap) * 7.5) / 180f;

        baseline = viewHeight * 0.15f;
        maxBarHeight = viewHeight - baseline;

        barCount = viewWidth / (barWidth + barGap);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        if (startTime == 0) {
            startTime = SystemClock.elapsedRealtime();
        }
        long currentTime = SystemClock.elapsedRealtime() - startTime;

        super.onDraw(canvas);

        // Within the last 85 ms, one tick interval, time snaps to the full duration, so the last
        // frame is fully highlighted and no further tick is posted.
        if (duration - currentTime <= 85) {
            currentTime = duration;
        }

        // trace rises and falls in a triangle over ten phases: 0, 1, 2, 3, 4, 5, 4, 3, 2, 1.
        int trace = phase % 10 > 5 ? 10 - phase % 10 : phase % 10;

        boolean isActive;
        float barHeight;
        for (int i = 0; i < barCount; i++) {
            int left = i * (barWidth + barGap) + barGap;
            if (idle) {
                paint.setColor(barColor);
            } else {
                // A bar lights up once its left edge falls within the elapsed fraction of the
                // width.
                isActive = ((float) left <= (float) viewWidth * currentTime / duration);
                paint.setColor(isActive ? highlightColor : barColor);
            }

            // Maps the bar's x position to degrees. In the 120 by 400 example, bars 0 to 7 (left
            // edge up to 150) fall between 0 and 180 and follow the sine shape, while the rest use
            // the bouncing branch below.
            int index = (int) (left / angleStep) % 360;

            if (index >= 0 && index <= 180) {    // sine function
                double angle = index * Math.PI / 180f;

                double sin = Math.sin(angle);
                double cos = Math.cos(angle);
                double v1 = maxBarHeight * (1 - cos);

                if (index >= 80 && index < 120) {
                    double a = viewHeight * 0.35f;
                    barHeight = (float) (a + (viewHeight - a) * sin * Math.abs(Math.sin(angle + trace * Math.PI / 10)));
                } else if (index >= 120 && index <= 180) {
                    barHeight = (float) (baseline + maxBarHeight * 0.8 * Math.abs(Math.sin(angle + trace * Math.PI / 10)));
                } else {
                    barHeight = (float) (baseline + v1 - v1 * trace * (0.2 + sin * (i % 2 == 0 ? -0.01 : 0.01)));
                }

            } else {
                double h = maxBarHeight * 0.5f;
                double step = h / 2 * ((i % 10) + 1) / 10;
                // traceOfThisBar runs from -2 to 5, and values 2 to 5 are folded to 2, 1, 0, -1.
                // The bar then bobs between h - 2*step and h + 2*step, where step grows with i %
                // 10 from 1/20 to 10/20 of h.
                int traceOfThisBar = (phase + i * i) % 8 - 2;
                traceOfThisBar = traceOfThisBar >= 2 && traceOfThisBar < 6 ? 4 - traceOfThisBar : traceOfThisBar;
                barHeight = (float) (h + step * traceOfThisBar);

            }

            // The drawn rect is barHeight plus half the baseline tall, and it is centered a
            // quarter of the baseline below the middle.
            canvas.drawRect(left, (viewHeight - barHeight) / 2.0f,
                    left + barWidth, viewHeight - (maxBarHeight - barHeight) / 2.0f, paint);
        }

        // Removing first keeps at most one tick pending, even when onDraw runs for other reasons.
        removeCallbacks(tick);
        if (!idle && currentTime < duration) {
            postDelayed(tick, 85);
        }
    }

    private void advancePhase() {
        phase++;
        invalidate();
    }

    public void startAnimation() {
        startTime = 0;
        idle = false;
        // The first tick invalidates the view, and the draw it triggers starts the clock and
        // schedules the next tick.
        post(tick);
    }

    public void stopAnimation() {
        idle = true;
        removeCallbacks(tick);
        invalidate();
    }

    public void setIdle() {
        idle = true;
        invalidate();
    }

    public void setAnimationTime(long time) {
        duration = time;
    }

}
