/*
 * Extracts colours from a Bitmap with the AndroidX Palette library and reports them through
 * callbacks. generateWithExecutor runs Palette generation asynchronously, optionally moves the
 * result onto a given executor, and may recycle the input bitmap. It condenses the palette into
 * one Swatch: the most populous swatch's colour as title, an accent picked from the named targets,
 * and the muted colour as body. generateColorList instead reports the distinct non-zero target
 * colours as a sorted list. An invalid bitmap is answered at once with null.
 */
package com.privetra.common.palette;

import android.graphics.Bitmap;
import android.graphics.Color;

import androidx.annotation.Nullable;
import androidx.palette.graphics.Palette;

import com.privetra.common.image.BitmapUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.ExecutorService;

/**
 * use palette to get main color
 */
public class PaletteUtils {
    /**
     * Default passed to the Palette target getters. buildSwatch compares against it to tell that a
     * target has no swatch.
     */
    private static final int fallbackColor = Color.argb(0xFF, 0xD0, 0xD0, 0xFF);

    /**
     * @see #generateWithExecutor(Bitmap, boolean, SwatchCallback, ExecutorService)
     */
    public static void generate(Bitmap bitmap, boolean recycleBitmap, SwatchCallback callback) {
        generateWithExecutor(bitmap, recycleBitmap, callback, null);
    }

    @Nullable
    public static Palette.Swatch findDominantSwatch(Palette palette) {
        // Returns null for a null palette or an empty swatch list; otherwise the swatch with the
        // largest population.
        if (palette == null || palette.getSwatches() == null || palette.getSwatches().isEmpty()) {
            return null;
        }

        return Collections.max(palette.getSwatches(),
                (first, second) -> compareByPopulation(first, second));
    }


    private static int compareByPopulation(Palette.Swatch first, Palette.Swatch second) {
        return Integer.compare(first.getPopulation(), second.getPopulation());
    }

    /**
     * @param bitmap        input bitmap
     * @param recycleBitmap should recycle bitmap or not
     * @param callback      callback with multi-thread
     * @param executor      custom multi-thread executor
     */
    public static void generateWithExecutor(@Nullable final Bitmap bitmap,
                                            final boolean recycleBitmap,
                                            @Nullable final SwatchCallback callback,
                                            @Nullable final ExecutorService executor) {
        // When the bitmap is invalid, the callback gets null at once on the calling thread.
        if (!BitmapUtils.isValid(bitmap)) {
            if (callback != null) {
                callback.onBitmapColorGenerated(null);
            }
            return;
        }

        Palette.generateAsync(bitmap, new Palette.PaletteAsyncListener() {
            @Override
            public void onGenerated(final Palette palette) {
                // Without an executor, the result is handled on the thread that generateAsync
                // delivers it on, which is the main thread.
                if (executor == null) {
                    handlePalette(palette);
                } else {
                    executor.execute(() -> processAsync(palette));
                }
            }

            private void processAsync(Palette palette) {
                handlePalette(palette);
            }

            private void handlePalette(Palette palette) {
                // The bitmap is recycled before the callback runs, whether or not a callback
                // exists, so callers passing true must not use it afterwards.
                if (recycleBitmap) {
                    BitmapUtils.recycleAll(bitmap);
                }

                if (callback == null) {
                    return;
                }

                final Swatch colors = buildSwatch(palette);
                callback.onBitmapColorGenerated(colors);
            }

            private Swatch buildSwatch(Palette palette) {
                int rgbFinal = fallbackColor;
                final Palette.Swatch dominantSwatch = findDominantSwatch(palette);
                // A palette with no swatches gives the callback null instead of a default Swatch.
                if (dominantSwatch == null) {
                    return null;
                }

                final int vibrantColor = palette.getVibrantColor(fallbackColor);
                final int darkVibrantColor = palette.getDarkVibrantColor(fallbackColor);
                final int lightVibrantColor = palette.getLightVibrantColor(fallbackColor);
                final int darkMutedColor = palette.getDarkMutedColor(fallbackColor);
                final int mutedColor = palette.getMutedColor(fallbackColor);
                final int lightMutedColor = palette.getLightMutedColor(fallbackColor);
                final int bodyColor = mutedColor;

                int rgbTrim = dominantSwatch.getRgb();
                // Accent priority is dark vibrant, vibrant, muted, light vibrant, dark muted, then
                // light muted. The first present target whose colour differs from the dominant
                // colour wins, and if none does the fallback stays. For example, with no dark
                // vibrant swatch and a vibrant colour unlike the dominant, vibrant is chosen.
                if (rgbTrim != darkVibrantColor && darkVibrantColor != fallbackColor) {
                    rgbFinal = darkVibrantColor;
                } else if (rgbTrim != vibrantColor && vibrantColor != fallbackColor) {
                    rgbFinal = vibrantColor;
                } else if (rgbTrim != mutedColor && mutedColor != fallbackColor) {
                    rgbFinal = mutedColor;
                } else if (rgbTrim != lightVibrantColor && lightVibrantColor != fallbackColor) {
                    rgbFinal = lightVibrantColor;
                } else if (rgbTrim != darkMutedColor && darkMutedColor != fallbackColor) {
                    rgbFinal = darkMutedColor;
                } else if (rgbTrim != lightMutedColor && lightMutedColor != fallbackColor) {
                    rgbFinal = lightMutedColor;
                }

                final Swatch result = new Swatch();
                // The dominant colour becomes the title colour, and the muted colour, possibly the
                // fallback, becomes the body colour.
                result.setValid(true)
                        .setTitleColor(rgbTrim)
                        .setRgb(rgbFinal)
                        .setBodyColor(bodyColor);
                return result;
            }
        });
    }

    public static void generateColors(Bitmap bitmap, ColorListCallback callback) {
        generateColorList(bitmap, callback);
    }

    public static void generateColorList(Bitmap bitmap, ColorListCallback callback) {
        if (!BitmapUtils.isValid(bitmap)) {
            callback.onBitmapColorGenerated(null);
            return;
        }

        // generate with a listener runs asynchronously, so the callback fires later from the
        // Palette task.
        Palette.from(bitmap).generate(palette -> collectColors(callback, palette));
    }

    private static void collectColors(ColorListCallback callback, Palette palette) {
        final List<Integer> candidates = new ArrayList<>();
        final TreeSet<Integer> colors = new TreeSet<>();
        if (palette == null) {
            callback.onBitmapColorGenerated(null);
            return;
        }

        final int dominantSwatchColor = palette.getDominantColor(0);
        final int vibrantColor = palette.getVibrantColor(0);
        final int darkVibrantColor = palette.getDarkVibrantColor(0);
        final int lightVibrantColor = palette.getLightVibrantColor(0);
        final int mutedColor = palette.getMutedColor(0);
        final int darkMutedColor = palette.getDarkMutedColor(0);
        final int lightMutedColor = palette.getLightMutedColor(0);

        candidates.add(dominantSwatchColor);
        candidates.add(vibrantColor);
        candidates.add(darkVibrantColor);
        candidates.add(lightVibrantColor);
        candidates.add(mutedColor);
        candidates.add(darkMutedColor);
        candidates.add(lightMutedColor);

        // Zero is the default given to every getter, so skipped entries are absent targets. The
        // TreeSet drops duplicates and sorts by signed int value, so opaque colours, which are
        // negative, come in ascending numeric order.
        for (Integer color : candidates) {
            if (color == null || color == 0) {
                continue;
            }
            colors.add(color);
        }

        callback.onBitmapColorGenerated(new ArrayList<>(colors));
    }
}
