/*
 * A vertical container that sizes itself from a fixed child size, a padding and a spacing, then
 * measures every child as a square of that size. Padding is derived lazily from the extent field
 * and cached, and a spacing of zero falls back to the padding. onMeasure ignores the parent's
 * specs and forces the suggested minimum width and height.
 */
package com.privetra.fui.bz.pickers.actionpicker;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.privetra.fui.R;

public class RayLayout extends ViewGroup {
    private int childSize;
    private int spacing;
    private int padding;
    private boolean sizeStale = false;

    private int itemSize;
    private int extent;
    
    public RayLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        // Without attributes childSize and spacing keep their default of zero, so only padding can
        // give the view any size.
        if (attrs != null) {
            TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.RayLayout, 0, 0);
            // Index 0 of the styleable is read as the child size; negative values are clamped to
            // zero.
            childSize = ta.getDimensionPixelSize(0, 0);
            childSize = Math.max(childSize, 0);
            ta.recycle();
            
            ta = getContext().obtainStyledAttributes(attrs, R.styleable.RayLayout, 0, 0);
            // Index 1 of the same styleable is read as the spacing between items.
            spacing = ta.getDimensionPixelSize(1, 0);
            ta.recycle();
        }
    }
    
    /**
     * Padding is computed once, as half the space left beside one child, and then reused while it
     * stays non-zero. Example: extent 64 and childSize 48 give padding 8.
     */
    private int getPadding() {
        if (padding == 0 && extent != 0) {
            padding = (extent - childSize) / 2;
        }
        return padding;
    }

    /**
     * Divides the extent, minus padding and spacing, evenly among the children, subtracts sumSize
     * and never returns less than minSize.
     */
    private int computeItemSize(float extent, int childCount, int sumSize, int minSize) {
        int spacing = this.spacing == 0 ? getPadding() : this.spacing;
        
        return Math.max((int)((extent - getPadding() - spacing) / childCount - sumSize), minSize);
    }

    @Override
    protected int getSuggestedMinimumHeight() {
        int spacing = this.spacing == 0 ? getPadding() : this.spacing;
        // Example: childSize 48, three children, padding 8, spacing 0 (so 8) gives 48*3+8+8 = 160.
        return childSize * getChildCount() + getPadding() + spacing;
    }

    @Override
    protected int getSuggestedMinimumWidth() {
        // One child plus padding on both sides, e.g. 48 + 2*8 = 64.
        return childSize + getPadding() * 2;
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // EXACTLY specs make the measured size equal the suggested minimums, whatever the parent
        // asks for.
        int spec = MeasureSpec.makeMeasureSpec(getSuggestedMinimumWidth(), MeasureSpec.EXACTLY);
        int spec2 = MeasureSpec.makeMeasureSpec(getSuggestedMinimumHeight(), MeasureSpec.EXACTLY);
        super.onMeasure(spec, spec2);

        final int count = getChildCount();
        int spacing = this.spacing == 0 ? getPadding() : this.spacing;
        float extent = getMeasuredHeight() - spacing - getPadding();
        itemSize = computeItemSize(extent, count, childSize, 0);

        for (int i=0; i<count; i++) {
            final View child = getChildAt(i);
            // Each child gets the same exact square spec, so every child measures to childSize on
            // both axes.
            spec = MeasureSpec.makeMeasureSpec(childSize, MeasureSpec.EXACTLY);
            child.measure(spec, spec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    }
}
