package com.privetra.w.wave;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * A transparent view for draw waves.
 */
class WaveLayer extends View {

    // Amplitude in pixel.
    private final int largeAmplitude = 16, mediumAmplitude = 8, smallAmplitude = 5;

    // Wavelength ratio, multiplied by the width of the layer as final wavelength
    private final float wideRatio = 1.5f, mediumRatio = 1, narrowRatio = 0.5f;

    //  "Speed" for wave moving
    private final float fastSpeed = 0.13f, mediumSpeed = 0.09f, slowSpeed = 0.05f;

    // Every number of pixel evaluating for y.
    private final float stepSize = 20;
    /**
     * Alpha values out of 255. They keep both fills translucent so the two waves blend.
     */
    public final int aboveAlpha = 50;
    public final int blowAlpha = 30;
    // PI2
    private final double twoPi = 2 * Math.PI;

    // Wave length
    private float waveWidth;

    // The wave end coordinate
    private float drawEnd;

    // Current wave phase offset.
    private float phaseOffset;

    // Used for evaluate two wave overlayer.
    private float phase;

    // Current wave amplitude.
    private int amplitude;

    // Current wave moving speed.
    private float speed;

    // Top path
    private Path topPath = new Path();

    // Bottom path
    private Path bottomPath = new Path();

    // Drawing bounds
    private int left, right, bottom;
    // The width to period time ratio
    private double angularFrequency;

    // Paint for above wave.
    private Paint abovePaint = new Paint();

    // Paint for below wave.
    private Paint blowPaint = new Paint();

    private int aboveColor;
    private int blowColor;
    private float widthRatio;

    private FrameTicker frameTicker;//绘制任务


    public WaveLayer(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.waveViewStyle);
    }

    public WaveLayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    // Draw status.
    // Draw sequence is important,you have to keep below wave layer draw at
    // first and then draw wave at up-level.
    // Otherwise the wave will look ugly.
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawPath(bottomPath, blowPaint);
        canvas.drawPath(topPath, abovePaint);
    }

    public void setAboveColor(int aboveColor) {
        this.aboveColor = aboveColor;
    }


    public void setBlowColor(int blowColor) {
        this.blowColor = blowColor;
    }


    public Paint getAbovePaint() {
        return abovePaint;
    }


    public Paint getBlowPaint() {
        return blowPaint;
    }


    // Initial the wave setting.
    public void configure(int waveLength, int waveHeight, int waveHz) {
        this.widthRatio = widthRatioFor(waveLength);
        this.amplitude = amplitudeFor(waveHeight);
        this.speed = speedFor(waveHz);
        // Initial position adjust,used for water drop affect.
        this.phaseOffset = amplitude * 0.4f;
        // y spans 0 to 2A, so the layer is twice the amplitude tall. For example, 16 px gives 32
        // px.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, amplitude * 2));
    }

    public void resetAlpha() {
        abovePaint.setAlpha(255);
        blowPaint.setAlpha(255);
    }

    // Initial paints.
    public void setupPaints() {
        // Setting color for wave above water.
        abovePaint.setColor(aboveColor);
        // Color must have a alpha setting to make a real wave.
        abovePaint.setAlpha(aboveAlpha);
        // Fill the area.
        abovePaint.setStyle(Paint.Style.FILL);
        abovePaint.setAntiAlias(true);

        // Setting color for wave below water.
        blowPaint.setColor(blowColor);
        // Color must have a alpha setting to make a real wave.
        blowPaint.setAlpha(blowAlpha);
        //Fill the area.
        blowPaint.setStyle(Paint.Style.FILL);
        blowPaint.setAntiAlias(true);
    }

    //Initial paths.
    private void updatePaths() {

        topPath.reset();
        bottomPath.reset();
        // The phase advances before sampling, so each frame shifts the wave.
        advancePhase();

        //move to the origin and prepare to draw
        topPath.moveTo(left, bottom);

        float x = 0;

        // drawEnd lies one step past the right edge, so the last sample reaches the edge.
        while (x <= drawEnd) {
            // Use formula Y = A*sin(Hx+P)+K  calculate Y-axis coordinate. ^_^ Happy math time.
            float y = (float) (amplitude * Math.sin(angularFrequency * x + phase) + amplitude);

            topPath.lineTo(x, y);
            x += stepSize;
        }

        // draw a line from last point to right bottom.
        topPath.lineTo(right, bottom);

        // Reset x to the left siding.
        x = 0;

        // move to left-bottom point.
        bottomPath.moveTo(left, bottom);

        while (x <= drawEnd) {
            // use formula Y = A*sin(Hx+P)+K  calculate Y-axis coordinate.
            float y = (float) (amplitude * Math.sin(angularFrequency * x + phaseOffset) + amplitude);

            bottomPath.lineTo(x, y);

            x += stepSize;
        }
        bottomPath.lineTo(right, bottom);
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Removing the ticker before posting keeps only one running after repeated visibility
        // changes.
        if (8 != visibility && 4 != visibility) {//View.GONE与INVISIBLE
            removeCallbacks(frameTicker);
            post(frameTicker = new FrameTicker());
        } else {
            removeCallbacks(frameTicker);
            // Zeroing waveWidth makes the next layout or focus call run updateWaveBounds again.
            waveWidth = 0;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);

        if (hasWindowFocus && nearlyEqual(waveWidth, 0)) {
            updateWaveBounds();
        }
    }


    /**
     * 判断两个float是否相等（相差小于0.000001）
     */
    public static boolean nearlyEqual(float a, float b) {
        return Math.abs(a - b) < 0.000001;
    }


    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // updateWaveBounds runs only while waveWidth is 0. Later layouts keep the cached bounds.
        if (nearlyEqual(waveWidth, 0)) {
            updateWaveBounds();
        }
    }

    /**
     * 当测量的时候修正位置结构
     */
    private void updateWaveBounds() {
        // Before layout the width is 0; waveWidth then stays 0, so updateWaveBounds is retried later.
        if (getWidth() != 0) {
            // determine the length of waveLength
            waveWidth = widthRatio * getWidth();

            left = getLeft();
            right = getRight();
            bottom = getBottom() + 2;
            //动画结束最大位置
            drawEnd = right + stepSize;

            angularFrequency = twoPi / waveWidth;
        }
    }


    /**
     * Evaluate display params for next frame
     */
    private void advancePhase() {
        if (phaseOffset > twoPi) {
            // phase reset.
            phaseOffset -= twoPi;
        } else {
            phaseOffset += speed;
        }

        // phase of two wave overlay evaluating.
        if (phase > twoPi) {
            // phase reset.
            phase -= twoPi;
        } else {
            phase += speed;
        }
    }

    /**
     * Codes 1 to 3 map to wide, medium and narrow. Any other code gives 0.
     */
    private float widthRatioFor(int waveLength) {
        switch (waveLength) {
            case 3:
                return narrowRatio;
            case 2:
                return mediumRatio;
            case 1:
                return wideRatio;
            default:
                return 0;
        }
    }

    /**
     * Codes 1 to 3 map to large, medium and small amplitude. Any other code gives 0, a flat layer.
     */
    private int amplitudeFor(int waveHeight) {
        switch (waveHeight) {
            case 1:
                return largeAmplitude;
            case 2:
                return mediumAmplitude;
            case 3:
                return smallAmplitude;
            default:
                return 0;
        }
    }

    /**
     * Code 1 is fast, 2 medium and 3 slow. Any other code gives 0, and the wave stands still.
     */
    private float speedFor(int waveHz) {
        switch (waveHz) {
            case 2:
                return mediumSpeed;
            case 1:
                return fastSpeed;
            case 3:
                return slowSpeed;
            default:
                return 0;
        }
    }

    /**
     * 进行绘制的更新适配主要更新path的路径的方法
     */
    private class FrameTicker implements Runnable {
        @Override
        public void run() {
            synchronized (WaveLayer.this) {
                long start = System.currentTimeMillis();

                updatePaths();
                // The paths are rebuilt before invalidate, so onDraw sees this frame's shape.
                invalidate();

                // This aims for about 16 ms per frame. For example, a 5 ms update waits 11 ms; an
                // overrun posts with no delay.
                long gap = 16L - (System.currentTimeMillis() - start);

                postDelayed(this, gap < 0 ? 0 : gap);
            }
        }
    }

}
