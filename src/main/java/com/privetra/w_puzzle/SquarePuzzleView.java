package com.privetra.w_puzzle;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A PuzzleView whose height follows its width by a width / height factor (1 gives a square).
 */
public class SquarePuzzleView extends PuzzleView {
    private float widthHeightFactor = 1f;

    public SquarePuzzleView(Context context) {
        super(context);
    }

    public SquarePuzzleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setWidthHeightFactor(float factor) {
        if (factor <= 0) return;
        this.widthHeightFactor = factor;
        requestLayout();
    }

    /**
     * Fits the largest rectangle of the factor inside the space given.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        if (width <= 0) return;
        int h = Math.round(width / widthHeightFactor);
        int w = width;
        if (height > 0 && h > height) {
            h = height;
            w = Math.round(height * widthHeightFactor);
        }
        setMeasuredDimension(w, h);
    }
}
