/*
 * A RelativeLayout whose touch, measure, layout, draw, attach, visibility and focus callbacks each
 * pass straight to the superclass. Before forwarding, each one can log an empty line under its
 * tag. That logging depends on debugEnabled, which the constructor sets to false and no shown code
 * changes, so by default the view behaves as a plain RelativeLayout. Each override calls super
 * after the optional log, so the framework's call order and return values are kept.
 */
package com.privetra.fui.editor.main;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.privetra.track.Logger;

public class MainViewWrapper extends RelativeLayout {

    private String tag;
    private boolean debugEnabled;

    /**
     * Only this two-argument constructor is defined, which is the one the framework uses when it
     * inflates the view from layout XML.
     */
    public MainViewWrapper(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        tag = "MainViewWrapper";
        debugEnabled = false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if ( debugEnabled )
            Logger.log(tag, "");
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if ( debugEnabled )
            Logger.log(tag, "");
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if ( debugEnabled )
            Logger.log(tag, "");
        return super.onTouchEvent(event);
    }

    @Override
    protected void onFinishInflate() {
        if ( debugEnabled )
            Logger.log(tag, "");
        super.onFinishInflate();
    }

    @Override
    protected void onAttachedToWindow() {
        if ( debugEnabled )
            Logger.log(tag, "");
        super.onAttachedToWindow();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        if ( debugEnabled )
            Logger.log(tag, "");
        super.onWindowVisibilityChanged(visibility);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if ( debugEnabled )
            Logger.log(tag, "");
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if ( debugEnabled )
            Logger.log(tag, "");
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if ( debugEnabled )
            Logger.log(tag, "");
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if ( debugEnabled )
            Logger.log(tag, "");
        super.onDraw(canvas);
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        if ( debugEnabled )
            Logger.log(tag, "");
        super.onWindowFocusChanged(hasWindowFocus);
    }

    @Override
    protected void onDetachedFromWindow() {
        if ( debugEnabled )
            Logger.log(tag, "");
        super.onDetachedFromWindow();
    }
}
