package com.privetra.common.widget.loading;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A progress ring: a grey circle with a coloured arc for the progress, 0 to getMax(). A disabled
 * ring draws its arc grey.
 */
public class ColorLoadingView extends View {

    private static final int MAX = 100;

    private int progress;
    private boolean able = true;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    public ColorLoadingView(Context context) {
        this(context, null);
    }

    public ColorLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public int getMax() {
        return MAX;
    }

    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(MAX, progress));
        invalidate();
    }

    public void setAble(boolean able) {
        this.able = able;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = Math.max(2f, Math.min(getWidth(), getHeight()) / 12f);
        paint.setStrokeWidth(stroke);
        oval.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        paint.setColor(0x33000000);
        canvas.drawOval(oval, paint);
        paint.setColor(able ? Color.rgb(0xFF, 0x52, 0x52) : Color.GRAY);
        canvas.drawArc(oval, -90, 360f * progress / MAX, false, paint);
    }
}
