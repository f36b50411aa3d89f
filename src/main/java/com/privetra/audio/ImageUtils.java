/*
 * Image helpers: decoding a bitmap through BitmapLoader with bytes from the secure config, fitting
 * a target size to an image file's aspect ratio, and loading drawables with an optional tint.
 */
package com.privetra.audio;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Pair;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.graphics.drawable.DrawableCompat;

import com.privetra.common.image.BitmapLoader;
import com.privetra.common.image.ColorFilters;
import com.privetra.fui.FuiApplication;
import com.privetra.fui.utils.SecureConfig;
import com.privetra.track.analytics.EventTracker;

public class ImageUtils {

    public static Bitmap decodeImage(String path, int usageTimeSeconds) {
        return BitmapLoader.decodeBytes(path, usageTimeSeconds, SecureConfig.getConfig().getFkText().getBytes());
    }

    /**
     * Returns (width, height), and 0 in an entry means that dimension was not given. With both
     * bounds the image is fitted inside them: a 200x100 image in 100x100 has ratio 2, above 1, so
     * it becomes 100x50, while a 100x200 image becomes 50x100. With neither bound set, an error
     * event is logged and 10x10 is returned.
     */
    public static Pair<Integer, Integer> calculateSize(int w, int h, String fromFile) {
        int width = 0;
        int height = 0;

        if (w > 0) {
            if (h > 0) {// when both are set
                float rate = getAspectRatio(fromFile);
                if (rate > (float) w / h) {//h is too large
                    height = (int) (w / rate);
                    width = w;
                } else {// w is too large
                    width = (int) (h * rate);
                    height = h;
                }
            } else {
                width = w;
            }
        } else {
            if (h > 0) {
                height = h;
            } else {
                EventTracker.trackError(FuiApplication.getInstance(), new Exception("w:" + w + ", h:" + h).toString());
                width = 10;
                height = 10;
            }
        }

        return new Pair<>(width, height);
    }

    public static float getAspectRatio(String destFile) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the header is read to fill outWidth and outHeight; no pixels are decoded.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(destFile, options);
        return options.outWidth / (float) options.outHeight;
    }

    public static Drawable getDrawable(int drawableResId) {
        return getTintedDrawable(FuiApplication.getInstance(), drawableResId, 0);
    }

    public static Drawable getTintedDrawable(Context context, int drawableResId, int colorRes) {
        Drawable drawable = AppCompatResources.getDrawable(context, drawableResId);
        if (null == drawable) {
            return null;
        }

        // Before Lollipop the drawable is wrapped and mutated, so tinting does not change the
        // state shared with other users of that resource.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            drawable = DrawableCompat.wrap(drawable).mutate();
        }
        // A colorRes of 0 means no tint, which getDrawable relies on.
        if (colorRes != 0) {
            ColorFilters.setDrawableTint(drawable, colorRes);
        }

        return drawable;
    }
}
