/*
 * Clips an image to the shape of a drawable resource. The mask is drawn into a fresh bitmap of the
 * same size, and the image is drawn over it with SRC_IN, so image pixels survive only where the
 * mask has alpha.
 */
package com.privetra.fui.utils.image;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.privetra.fui.FuiApplication;
import com.privetra.picasso.Transformation;

class MaskTransform implements Transformation {
    /**
     * One paint is shared by all instances and set up once; for example, SRC_IN with an opaque
     * circle mask leaves the image's corners transparent.
     */
    private static final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    static {
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
    }

    private final int maskId;

    public MaskTransform(int maskId) {
        this.maskId = maskId;
    }

    @Override
    public Bitmap transform(Bitmap bitmap) {
        Drawable mask = ContextCompat.getDrawable(FuiApplication.getInstance(), maskId);
        if (mask == null) {
            // If the resource yields no drawable, the input is returned unchanged and is not
            // recycled.
            return bitmap;
        }
        final int width = bitmap.getWidth();
        final int height = bitmap.getHeight();

        // ARGB_8888 keeps the alpha channel that SRC_IN depends on.
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(result);

        mask.setBounds(0, 0, width, height);
        mask.draw(canvas);
        canvas.drawBitmap(bitmap, 0, 0, maskPaint);

        // The input is recycled once drawn, so callers must not use it after this transform
        // returns a new bitmap.
        bitmap.recycle();

        return result;
    }

    @Override
    public String key() {
        // The mask id is part of the key, so transforms with different masks get different keys.
        return "MaskTransform(maskId=" + maskId + ")";
    }
}
