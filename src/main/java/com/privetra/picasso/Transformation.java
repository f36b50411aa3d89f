package com.privetra.picasso;

import android.graphics.Bitmap;

/**
 * Changes a decoded bitmap before it is shown. A transformation that returns a new bitmap
 * recycles the source itself if it wants to.
 */
public interface Transformation {
    Bitmap transform(Bitmap source);

    /**
     * Part of the memory-cache key.
     */
    String key();
}
