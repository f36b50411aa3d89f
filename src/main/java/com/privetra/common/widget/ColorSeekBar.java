package com.privetra.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A horizontal bar painted with a gradient through its colour seeds, and a thumb on it. The thumb
 * position runs from 0 to 100, and the colour under it is reported to the listener.
 */
public class ColorSeekBar extends View {

    /**
     * isAlphaBar is true only for changes of an alpha bar, which this bar does not have.
     * touchEnded is true once, when the finger leaves the bar after moving the thumb; the moves
     * before it report false.
     */
    public interface OnColorChangeListener {
        void onColorChange(int colorBarPosition, boolean isAlphaBar, boolean touchEnded,
                           int alphaBarPosition, int color);
    }

    private static final int MAX_POSITION = 100;

    private int[] colorSeeds = {0xFF000000, 0xFF9900FF, 0xFF0000FF, 0xFF00FF00, 0xFF00FFFF,
            0xFFFF0000, 0xFFFF00FF, 0xFFFF6600, 0xFFFFFF00, 0xFFFFFFFF};
    private int position;
    private OnColorChangeListener listener;
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF barRect = new RectF();
    // The width the bar's gradient was built for; 0 means it must be built again.
    private int shaderWidth;

    public ColorSeekBar(Context context) {
        this(context, null);
    }

    public ColorSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnColorChangeListener(OnColorChangeListener listener) {
        this.listener = listener;
    }

    public void setColorSeeds(int[] colorSeeds) {
        this.colorSeeds = colorSeeds.clone();
        shaderWidth = 0;
        invalidate();
    }

    /**
     * Moves the thumb and reports the colour under it.
     */
    public void setProgressAndNotify(int progress) {
        position = Math.max(0, Math.min(MAX_POSITION, progress));
        invalidate();
        notifyChange(false);
    }

    /**
     * Moves the thumb to the position whose colour is nearest to the given one, without notifying.
     */
    public void setColor(int color) {
        int best = 0;
        int bestDistance = Integer.MAX_VALUE;
        for (int p = 0; p <= MAX_POSITION; p++) {
            int c = getColor(p);
            int dr = Color.red(c) - Color.red(color);
            int dg = Color.green(c) - Color.green(color);
            int db = Color.blue(c) - Color.blue(color);
            int distance = dr * dr + dg * dg + db * db;
            if (distance < bestDistance) {
                bestDistance = distance;
                best = p;
            }
        }
        position = best;
        invalidate();
    }

    public int getColor() {
        return getColor(position);
    }

    /**
     * The colour at a position, interpolated between the two seeds around it.
     */
    int getColor(int position) {
        if (colorSeeds.length == 1) {
            return colorSeeds[0];
        }
        float unit = position / (float) MAX_POSITION * (colorSeeds.length - 1);
        int index = Math.min((int) unit, colorSeeds.length - 2);
        float fraction = unit - index;
        int from = colorSeeds[index];
        int to = colorSeeds[index + 1];
        return Color.argb(
                Math.round(Color.alpha(from) + (Color.alpha(to) - Color.alpha(from)) * fraction),
                Math.round(Color.red(from) + (Color.red(to) - Color.red(from)) * fraction),
                Math.round(Color.green(from) + (Color.green(to) - Color.green(from)) * fraction),
                Math.round(Color.blue(from) + (Color.blue(to) - Color.blue(from)) * fraction));
    }

    private void notifyChange(boolean touchEnded) {
        if (listener != null) {
            listener.onColorChange(position, false, touchEnded, 0, getColor(position));
        }
    }

    private float thumbRadius() {
        return getHeight() / 2f;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (24 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = thumbRadius();
        float barHeight = getHeight() / 3f;
        barRect.set(radius, (getHeight() - barHeight) / 2, getWidth() - radius, (getHeight() + barHeight) / 2);
        if (shaderWidth != getWidth()) {
            int[] seeds = colorSeeds.length > 1 ? colorSeeds : new int[]{colorSeeds[0], colorSeeds[0]};
            barPaint.setShader(new LinearGradient(barRect.left, 0, barRect.right, 0, seeds, null,
                    Shader.TileMode.CLAMP));
            shaderWidth = getWidth();
        }
        canvas.drawRoundRect(barRect, barHeight / 2, barHeight / 2, barPaint);
        float x = barRect.left + barRect.width() * position / MAX_POSITION;
        thumbPaint.setColor(Color.WHITE);
        canvas.drawCircle(x, getHeight() / 2f, radius * 0.9f, thumbPaint);
        thumbPaint.setColor(getColor(position));
        canvas.drawCircle(x, getHeight() / 2f, radius * 0.7f, thumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                getParent().requestDisallowInterceptTouchEvent(true);
            case MotionEvent.ACTION_MOVE:
                float radius = thumbRadius();
                float width = Math.max(1, getWidth() - 2 * radius);
                position = Math.round(Math.max(0, Math.min(1, (event.getX() - radius) / width)) * MAX_POSITION);
                invalidate();
                notifyChange(false);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                notifyChange(true);
                return true;
        }
        return super.onTouchEvent(event);
    }
}
