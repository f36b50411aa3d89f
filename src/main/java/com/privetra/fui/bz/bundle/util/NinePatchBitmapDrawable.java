/*
 * Nine-patch drawable that keeps its own reference to the source bitmap so that draw can check it
 * with ImageUtils.isValidBitmap first. When the check fails, it logs and draws nothing.
 */
package com.privetra.fui.bz.bundle.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.NinePatchDrawable;

import com.privetra.common.tool.ImageUtils;
import com.privetra.track.Logger;

public class NinePatchBitmapDrawable extends NinePatchDrawable {

    private final Bitmap bitmap;

    public NinePatchBitmapDrawable(Resources res,
                                   Bitmap bitmap,
                                   byte[] chunk,
                                   Rect padding,
                                   String srcName) {
        super(res, bitmap, chunk, padding, srcName);
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    @Override
    public void draw(Canvas canvas) {
        if (ImageUtils.isValidBitmap(bitmap)) {
            // Unlike ValidBitmapDrawable, this method does not catch exceptions thrown by
            // super.draw.
            super.draw(canvas);
        } else {
            Logger.error("DemoFui", "invalid nine patch drawable.");
        }
    }
}
