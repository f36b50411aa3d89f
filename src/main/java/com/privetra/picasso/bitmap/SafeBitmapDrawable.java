package com.privetra.picasso.bitmap;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;

import com.privetra.common.image.BitmapUtils;

public class SafeBitmapDrawable extends BitmapDrawable {

    public SafeBitmapDrawable(Resources resources, Bitmap bitmap) {
        super(resources, bitmap);
    }

    @Override
    public void draw(Canvas canvas) {
        // check if bitmap is recycled
        if (BitmapUtils.isValid(getBitmap())) {
            // Errors thrown while drawing, such as one from a recycled bitmap, are swallowed, so
            // this drawable skips the draw instead of crashing.
            try {
                super.draw(canvas);
            } catch (RuntimeException e) {
                // ignore, java.lang.RuntimeException: Canvas: trying to use a recycled bitmap
            }
        }
    }
}
