package com.privetra.common.widget.shape;

import android.view.View;

/**
 * Hears a ShapeView shatter a view: onShow when the view has broken into pieces, onFall when the
 * pieces have fallen off the screen.
 */
public interface ShapeCallback {
    void onFall(View view);

    void onShow(View view);
}
