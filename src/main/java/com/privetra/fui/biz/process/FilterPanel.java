/*
 * A RecyclerView that hands all of its filter work to a FilterPresenter it owns. The presenter is
 * attached to this view as a list during construction. After that, each public method passes
 * straight through to it. The view's drawing, touch and attach overrides only call the
 * RecyclerView versions.
 */
package com.privetra.fui.biz.process;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

import com.privetra.fui.bz.bundle.main.BundleData;

import java.util.List;

public class FilterPanel extends RecyclerView {
    /**
     * A field initializer runs after super() and before the rest of the constructor, so the
     * presenter exists by the time initCore uses it.
     */
    private final FilterPresenter core = new FilterPresenter();

    public FilterPanel(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initCore(context);
    }

    /**
     * Resets the presenter's values to the defaults and records them in history.
     */
    public void resetValues() {
        this.core.resetValues();
    }

    public void renderPreview() {
        this.core.renderPreview();
    }

    private void initCore(Context context) {
        this.core.setupList(context, this);
    }

    public void applyState(BundleData bundleData) {
        this.core.applyState(bundleData);
    }

    public void setCallback(FilterCallback filterCallback) {
        this.core.setCallback(filterCallback);
    }

    /**
     * The three list methods pass the caller's list to the presenter unchanged. Whether the list
     * is read or filled is decided there.
     */
    public void collectValues(List<Double> list) {
        this.core.collectValues(list);
    }

    public void setValues(List<Double> list) {
        this.core.setValues(list);
    }

    public void renderWithValues(List<Double> list) {
        this.core.renderWithValues(list);
    }

    /**
     * These overrides add nothing beyond the RecyclerView behaviour they call.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        return super.onTouchEvent(motionEvent);
    }

    @Override
    public void onDrawForeground(Canvas canvas) {
        super.onDrawForeground(canvas);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }
}
