package com.privetra.common.widget.spectrum;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.Arrays;

/**
 * A grid of round colour swatches. A tap selects a swatch and reports its colour; the selected
 * swatch is drawn with a ring around it.
 */
public class SpectrumPalette extends View {

    public interface OnColorSelectedListener {
        void onColorSelected(int color);
    }

    private int[] colors = new int[0];
    private int itemSize;
    private int outlineWidth;
    private int fixedColumnCount = -1;
    private int selectedColor;
    private OnColorSelectedListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SpectrumPalette(Context context) {
        this(context, null);
    }

    public SpectrumPalette(Context context, AttributeSet attrs) {
        super(context, attrs);
        itemSize = (int) (48 * getResources().getDisplayMetrics().density);
    }

    public void setItemSize(int itemSize) {
        this.itemSize = itemSize;
        requestLayout();
    }

    /**
     * Returns true when the palette now shows other colours than before; null keeps the old ones.
     */
    public boolean setColors(int[] colors) {
        if (colors == null || Arrays.equals(this.colors, colors)) {
            return false;
        }
        this.colors = colors.clone();
        requestLayout();
        invalidate();
        return true;
    }

    public void setOnColorSelectedListener(OnColorSelectedListener listener) {
        this.listener = listener;
    }

    public void setOutlineWidth(int outlineWidth) {
        this.outlineWidth = outlineWidth;
        invalidate();
    }

    public void setFixedColumnCount(int fixedColumnCount) {
        this.fixedColumnCount = fixedColumnCount;
        requestLayout();
    }

    public void setSelectedColor(int color) {
        this.selectedColor = color;
        invalidate();
    }

    private int columns() {
        return columnsFor(getWidth());
    }

    private int columnsFor(int viewWidth) {
        if (fixedColumnCount > 0) {
            return fixedColumnCount;
        }
        int width = viewWidth > 0 ? viewWidth : getResources().getDisplayMetrics().widthPixels;
        width -= getPaddingLeft() + getPaddingRight();
        return Math.max(1, width / Math.max(1, itemSize));
    }

    private int rows() {
        int columns = columns();
        return (colors.length + columns - 1) / columns;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = fixedColumnCount > 0 ? fixedColumnCount * itemSize
                : MeasureSpec.getSize(widthMeasureSpec);
        width = resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int columns = columnsFor(width);
        int rows = (colors.length + columns - 1) / columns;
        int height = resolveSize(rows * itemSize + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int columns = columns();
        float radius = itemSize / 2f;
        for (int i = 0; i < colors.length; i++) {
            float cx = getPaddingLeft() + (i % columns) * itemSize + radius;
            float cy = getPaddingTop() + (i / columns) * itemSize + radius;
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(colors[i]);
            canvas.drawCircle(cx, cy, radius * 0.8f, paint);
            if (outlineWidth > 0 || colors[i] == selectedColor) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(Math.max(outlineWidth, 1));
                paint.setColor(colors[i] == selectedColor ? Color.DKGRAY : Color.LTGRAY);
                canvas.drawCircle(cx, cy, colors[i] == selectedColor ? radius * 0.95f : radius * 0.8f, paint);
            }
        }
    }

    /**
     * The index of the swatch under the point, or -1.
     */
    int indexAt(float x, float y) {
        int column = (int) ((x - getPaddingLeft()) / itemSize);
        int row = (int) ((y - getPaddingTop()) / itemSize);
        int columns = columns();
        if (x < getPaddingLeft() || y < getPaddingTop() || column >= columns) {
            return -1;
        }
        int index = row * columns + column;
        return index < colors.length ? index : -1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            return indexAt(event.getX(), event.getY()) >= 0;
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            int index = indexAt(event.getX(), event.getY());
            if (index >= 0) {
                setSelectedColor(colors[index]);
                if (listener != null) {
                    listener.onColorSelected(colors[index]);
                }
                performClick();
            }
            return true;
        }
        return super.onTouchEvent(event);
    }
}
