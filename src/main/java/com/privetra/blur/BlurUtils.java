package com.privetra.blur;

import android.content.Context;
import android.graphics.Bitmap;

import com.privetra.blur.blurview.util.BlurHelper;

/**
 * A strong background blur: the bitmap is scaled down, box-blurred and scaled back up, which
 * is cheap and gives the soft frosted look of a screen behind a dialog.
 */
public class BlurUtils {

    private static final int SCALE = 4;

    private static final int RADIUS = 8;

    public static Bitmap blur(Context context, Bitmap bitmap) {
        return blur(bitmap);
    }

    /**
     * Null or recycled bitmaps come back unchanged.
     */
    public static Bitmap blur(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            return bitmap;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        Bitmap small = Bitmap.createScaledBitmap(bitmap, Math.max(1, w / SCALE), Math.max(1, h / SCALE), true);
        Bitmap blurred = BlurHelper.blurRadius(small, RADIUS);
        if (small != bitmap && small != blurred) {
            small.recycle();
        }
        Bitmap out = Bitmap.createScaledBitmap(blurred, w, h, true);
        if (out != blurred) {
            blurred.recycle();
        }
        return out;
    }
}
