/*
 * Renders a View into a Bitmap by drawing it on a Canvas, with variants for scale, pixel config,
 * background fill and an overlay bitmap. Most paths run through captureScaledWithConfig. There,
 * drawView either copies an ImageView's own bitmap when it matches the view exactly or draws the
 * view into a freshly allocated bitmap, and the result is then scaled. Allocation goes through
 * createBitmapSafe, which returns null instead of throwing on out-of-memory.
 */
package com.privetra.common.image;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.privetra.common.graphics.PositionedBitmap;
import com.privetra.common.util.ActivityUtils;

/**
 * view capture
 */
public class ViewCapture {
    /***
     * set ignore view which capture, set tag for view : ViewCapture.IGNORE_TAG
     * eg : imageView.setTag(ViewCapture.IGNORE_TAG);
     */
    public static String IGNORE_TAG = "ignore image drawable";

    /**
     * The default capture is scaled to 30% per side, so a 1000x500 view gives a 300x150 RGB_565
     * bitmap.
     */
    public static Bitmap capture(View view) {
        return captureScaled(view, 0.30f);
    }

    /**
     * @param view             capture view
     * @param backgroundColore filled color for captured bitmap
     */
    public static Bitmap captureWithBackground(View view, int backgroundColore) {
        if (isEmpty(view)) {
            return null;
        }
        return captureScaledWithConfig(view, 1.0f, Bitmap.Config.RGB_565, backgroundColore);
    }

    public static Bitmap captureScaled(View view, float sampleSize) {
        if (isEmpty(view)) {
            return null;
        }

        return captureScaledWithConfig(view, sampleSize, Bitmap.Config.RGB_565, Color.TRANSPARENT);
    }

    /**
     * @param view view which need capture
     */
    public static Bitmap captureArgb(View view) {
        if (isEmpty(view)) {
            return null;
        }

        return captureScaledWithConfig(view, 1.0f, Bitmap.Config.ARGB_8888, Color.TRANSPARENT);
    }

    /**
     * Non-positive sizes return null without allocating. Each OutOfMemoryError requests a GC and
     * retries until retryCount is spent, so retryCount 1 means at most two attempts.
     */
    public static Bitmap createBitmapSafe(int width, int height, Bitmap.Config config, int retryCount) {
        if (width <= 0 || height <= 0) return null;

        try {
            return Bitmap.createBitmap(width, height, config);
        } catch (OutOfMemoryError e) {
            if (retryCount > 0) {
                // GC before retrying
                System.gc();
                return createBitmapSafe(width, height, config, retryCount - 1);
            }

            return null;
        }
    }

    private static Bitmap drawView(@NonNull View view, Bitmap.Config config, int backgroundColor) {
        // An ImageView not tagged with IGNORE_TAG whose BitmapDrawable matches the view's size
        // exactly is copied instead of redrawn.
        if (view instanceof android.widget.ImageView && !isIgnored(view)) {
            Drawable drawable = ((ImageView) view).getDrawable();
            if (drawable instanceof BitmapDrawable) {
                Bitmap source = ((BitmapDrawable) drawable).getBitmap();
                // The copy is skipped when a background fill is requested, because it would not
                // include the fill.
                if (source != null && !source.isRecycled() && backgroundColor == Color.TRANSPARENT
                        && source.getWidth() == view.getWidth() && source.getHeight() == view.getHeight()) {
                    Bitmap copy = source.copy(config, false);
                    if (copy != null) {
                        return copy;
                    }
                }
            }
        }

        // Animation and focus are cleared only on the main thread; from other threads the view is
        // drawn as it is.
        if (ActivityUtils.isMainThread()) {
            view.clearAnimation();
            view.clearFocus();
        }
        Bitmap bitmap = createBitmapSafe(view.getWidth(), view.getHeight(), config, 1);
        if (bitmap != null) {
            Canvas canvas = new Canvas(bitmap);

            if (backgroundColor != Color.TRANSPARENT) {
                canvas.drawColor(backgroundColor);
            }

            // Exceptions from draw are swallowed, so a partly drawn bitmap can be returned.
            try {
                view.draw(canvas);
            } catch (Exception e) {
                // drawing failed; keep whatever has been drawn
            }
            canvas.setBitmap(null);
        }
        return bitmap;
    }

    private static boolean isIgnored(View view) {
        final Object viewTag = view.getTag();
        if (viewTag != null && viewTag instanceof String) {
            return IGNORE_TAG.equals(viewTag);
        }
        return false;
    }

    private static Bitmap captureScaledWithConfig(View view, float sampleSize, Bitmap.Config config, int backgroundColor) {
        Bitmap bitmap = drawView(view, config, backgroundColor);
        // A failed draw yields a 1x1 placeholder, so callers that pass the isEmpty check get a
        // bitmap instead of null.
        if (!BitmapUtils.isValid(bitmap)) {
            return Bitmap.createBitmap(1, 1, config);
        }

        // Scales of about 1 or about 0 leave the bitmap unscaled. A scale of 0.5 turns 800x600
        // into 400x300, without filtering.
        if (!MathUtils.approximatelyEqual(sampleSize, 1.0f) && !MathUtils.approximatelyEqual(sampleSize, 0.0f)) {
            final int width = (int) (bitmap.getWidth() * sampleSize);
            final int height = (int) (bitmap.getHeight() * sampleSize);
            bitmap = Bitmap.createScaledBitmap(bitmap, width, height, false);
        }

        return bitmap;
    }

    public static boolean isEmpty(View view) {
        return view == null || view.getWidth() <= 0 || view.getHeight() <= 0;
    }

    @Nullable
    public static Bitmap captureWithScale(View view, float scale) {
        return captureWithOverlay(view, scale, null);
    }

    @Nullable
    public static Bitmap captureWithOverlay(View view, float scale, PositionedBitmap overlay) {
        return captureScaledXYWithOverlay(view, scale, scale, overlay);
    }

    @Nullable
    public static Bitmap capture(View view, float sx, float sy) {
        return captureScaledXYWithOverlay(view, sx, sy, null);
    }

    @Nullable
    public static Bitmap captureScaledXYWithOverlay(View view, float sx, float sy, PositionedBitmap overlay) {
        // This path checks only for null. A zero-sized view gives a zero-sized request, which
        // createBitmapSafe answers with null.
        if (view == null) {
            return null;
        }

        view.clearFocus();
        final int bitmapWidth = (int) (view.getWidth() * sx);
        final int bitmapHeight = (int) (view.getHeight() * sy);

        // The output is sized by the scale factors: a 400x200 view with sx 0.5 and sy 0.25 gives
        // 200x50. The canvas is scaled the same way so the whole view fits.
        final Bitmap output = createBitmapSafe(bitmapWidth, bitmapHeight, Bitmap.Config.RGB_565, 2);
        if (output == null) {
            return null;
        }

        final Canvas canvas = new Canvas(output);
        canvas.scale(sx, sy);
        view.draw(canvas);
        if (overlay != null) {
            // The translation applies after the scale, so the overlay position is in view
            // coordinates. Its bitmap is then passed to BitmapUtils.recycleAll, so callers must
            // not reuse it.
            canvas.translate(overlay.getX(), overlay.getY());
            canvas.drawBitmap(overlay.getBitmap(), 0, 0, new Paint());
            BitmapUtils.recycleAll(overlay.getBitmap());
        }
        return output;
    }

    @NonNull
    public static Bitmap captureDrawingCache(@NonNull View view) {
        // If no cache is built, a blank ARGB_8888 bitmap of at least 1x1 is returned. Otherwise
        // the cache is copied before it is destroyed.
        view.buildDrawingCache();
        Bitmap cache = view.getDrawingCache();
        if (cache == null) {
            return Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        }
        Bitmap clone = cache.copy(cache.getConfig(), false);
        view.destroyDrawingCache();
        return clone;
    }
}
