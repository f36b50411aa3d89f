/*
 * A SwipeRefreshLayout that records the x position at each touch down and stops intercepting a
 * move once horizontal travel exceeds the system touch slop. Other events fall through to the
 * normal pull-to-refresh interception.
 */
package com.privetra.fui.bz.social.list.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

class SafeSwipeRefreshLayout extends androidx.swiperefreshlayout.widget.SwipeRefreshLayout {

    private float downX;
    private int touchSlop;

    public SafeSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    // Horizontal moves beyond the touch slop are not intercepted, so children can handle them.
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Stored for each gesture so every later move is measured from its own down point.
                downX = MotionEvent.obtain(ev).getX();
                break;
            case MotionEvent.ACTION_MOVE:
                float xDistance = Math.abs(ev.getX() - downX);
                if (xDistance > touchSlop) {
                    return false;
                }
        }

        // Down events and moves within the slop reach the parent logic, so vertical
        // pull-to-refresh still works.
        return super.onInterceptTouchEvent(ev);
    }
}
