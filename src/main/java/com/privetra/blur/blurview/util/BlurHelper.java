package com.privetra.blur.blurview.util;

import android.graphics.Bitmap;

/**
 * A box blur on the CPU: three passes of a horizontal and a vertical running-sum box, which
 * comes close to a gaussian blur of the same radius.
 */
public class BlurHelper {

    /** The radius that a blur of 100 percent uses. */
    public static final int MAX_RADIUS = 25;

    /**
     * Blurs by a percent (0 to 100) of the largest radius. The result is a new bitmap; the source
     * is left as it is. Null or recycled sources give null.
     */
    public static Bitmap blur(Bitmap source, int percent) {
        int p = Math.max(0, Math.min(100, percent));
        return blurRadius(source, p * MAX_RADIUS / 100);
    }

    /**
     * Blurs with a box radius in pixels into a new ARGB_8888 bitmap.
     */
    public static Bitmap blurRadius(Bitmap source, int radius) {
        if (source == null || source.isRecycled()) {
            return null;
        }
        Bitmap out = source.copy(Bitmap.Config.ARGB_8888, true);
        if (out == null || radius < 1) {
            return out;
        }
        int w = out.getWidth();
        int h = out.getHeight();
        int[] pixels = new int[w * h];
        out.getPixels(pixels, 0, w, 0, 0, w, h);
        int[] tmp = new int[w * h];
        for (int pass = 0; pass < 3; pass++) {
            boxPass(pixels, tmp, w, h, radius, true);
            boxPass(tmp, pixels, w, h, radius, false);
        }
        out.setPixels(pixels, 0, w, 0, 0, w, h);
        return out;
    }

    /**
     * One running-sum box along rows (horizontal) or columns; edges repeat the border pixel.
     */
    private static void boxPass(int[] in, int[] out, int w, int h, int r, boolean horizontal) {
        int lines = horizontal ? h : w;
        int len = horizontal ? w : h;
        int step = horizontal ? 1 : w;
        int window = r * 2 + 1;
        for (int line = 0; line < lines; line++) {
            int base = horizontal ? line * w : line;
            int sa = 0, sr = 0, sg = 0, sb = 0;
            for (int i = -r; i <= r; i++) {
                int c = in[base + clamp(i, len) * step];
                sa += c >>> 24;
                sr += (c >> 16) & 0xFF;
                sg += (c >> 8) & 0xFF;
                sb += c & 0xFF;
            }
            for (int i = 0; i < len; i++) {
                out[base + i * step] = ((sa / window) << 24) | ((sr / window) << 16) | ((sg / window) << 8) | (sb / window);
                int add = in[base + clamp(i + r + 1, len) * step];
                int sub = in[base + clamp(i - r, len) * step];
                sa += (add >>> 24) - (sub >>> 24);
                sr += ((add >> 16) & 0xFF) - ((sub >> 16) & 0xFF);
                sg += ((add >> 8) & 0xFF) - ((sub >> 8) & 0xFF);
                sb += (add & 0xFF) - (sub & 0xFF);
            }
        }
    }

    private static int clamp(int i, int len) {
        return i < 0 ? 0 : (i >= len ? len - 1 : i);
    }
}
