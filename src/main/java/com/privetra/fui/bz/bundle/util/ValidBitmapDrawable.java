/*
 * Base bitmap drawable for the file and tile drawables. draw proceeds only when
 * ImageUtils.isValidBitmap accepts the bitmap, and a RuntimeException thrown while drawing is
 * logged instead of propagating.
 */
package com.privetra.fui.bz.bundle.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;

import com.privetra.common.tool.ImageUtils;
import com.privetra.fui.FuiApplication;
import com.privetra.track.Logger;

/**
 * Skips drawing when the bitmap is no longer valid
 */
public class ValidBitmapDrawable extends BitmapDrawable {

    /**
     * Takes its resources from the application instance, so no Context is needed.
     */
    public ValidBitmapDrawable(Bitmap bitmap) {
        super(FuiApplication.getInstance().getResources(), bitmap);
    }

    public ValidBitmapDrawable(Resources res, Bitmap bitmap) {
        super(res, bitmap);
    }

    @Override
    public void draw(Canvas canvas) {
        if (ImageUtils.isValidBitmap(getBitmap())) {
            try {
                super.draw(canvas);
            } catch (RuntimeException e) {
                Logger.error("DemoFui", e, "");
            }
        } else {
            Logger.error("DemoFui", "invalid bitmap drawable.");
        }
    }
}
