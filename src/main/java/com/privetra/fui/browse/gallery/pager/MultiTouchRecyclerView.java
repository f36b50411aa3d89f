package com.privetra.fui.browse.gallery.pager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Handles multi-touch event for {@link RecyclerView}.
 */

public class MultiTouchRecyclerView extends RecyclerView {

    /**
     * Set when a second pointer goes down and cleared on ACTION_UP or ACTION_CANCEL. While it is set the list never
     * intercepts touches, so children receive multi-finger gestures.
     */
    private boolean multiTouch;

    public MultiTouchRecyclerView(Context context) {
        super(context);
    }

    public MultiTouchRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        // Disable touch intercept if ACTION_POINTER_DOWN is fired. Once
        // disabled, it should remain disabled until ACTION_UP or ACTION_CANCEL is fired
        switch(ev.getActionMasked()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                multiTouch = false;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                multiTouch = true;
                break;
            default:
                break;
        }

        if(multiTouch){
            return false;
        }

        return super.onInterceptTouchEvent(ev);
    }

    /**
     * Updating the flag here too catches events that skip onInterceptTouchEvent, for example after
     * a child has disallowed interception.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // Tracks the multi-touch state the same way as onInterceptTouchEvent().
        switch(ev.getActionMasked()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                multiTouch = false;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                multiTouch = true;
                break;
            default:
                break;
        }

        return super.dispatchTouchEvent(ev);
    }

}
