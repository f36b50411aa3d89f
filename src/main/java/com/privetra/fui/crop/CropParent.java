/*
 * Hands every touch on this layout to its first child, which must be a CropImageView; the child's
 * handleTouch result decides whether the layout keeps receiving the gesture.
 */
package com.privetra.fui.crop;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class CropParent extends RelativeLayout {

    public CropParent(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return ((CropImageView) getChildAt(0)).handleTouch(event);
    }
}
