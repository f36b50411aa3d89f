/*
 * Sees touch events first; returning true consumes the event.
 */
package com.privetra.common.widget.verticaledittext;

import android.view.MotionEvent;

public interface TouchInterceptor {
    boolean onTouch(MotionEvent event);
}
