/*
 * Renders a bitmap by picking a generator for the style number, setting its size to the shorter
 * side and asking it for each pixel's color; style 70 instead draws a pastel gradient at a quarter
 * of the screen size.
 */
package com.privetra.fui.utils.pattern;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.privetra.common.util.DisplayUtil;

public class PatternFactory {

    // Pastel gradient: two channels follow x and y, the third stays at a random value.
    private static Bitmap gradientBitmap(int width, int height) {
        int value = (int) ((128 * Math.random()));
        // 0 keeps red constant, 1 keeps green, anything else keeps blue; the other two channels
        // follow x and y.
        int color = (int) (Math.random() * 3) % 3;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        int r = value;
        int g = value;
        int b = value;
        for (int x = 0; x < width; ++x) {
            for (int y = 0; y < height; ++y) {
                if (color == 0) {
                    g = (128 * x / width);
                    b = (128 * y / height);
                } else if (color == 1) {
                    r = (128 * x / width);
                    b = (128 * y / height);
                } else {
                    r = (128 * x / width);
                    g = (128 * y / height);
                }
                // Each channel lands in 128..255 because 128*x/width is 0..127; x = width/2 gives
                // 64 and then 192.
                bitmap.setPixel(x, y, Color.rgb(128 + r, 128 + g, 128 + b));
            }
        }
        return bitmap;
    }

    /**
     * Case order does not matter; 0 and any unknown style use RandomWalkPattern.
     */
    public static Bitmap create(int style, int width, int height) {
        PatternGenerator generator;
        switch (style) {
            case 30:
                generator = new MandelbrotPattern();
                break;
            case 31:
                generator = new Style31Pattern();
                break;
            case 40:
                generator = new Style40Pattern();
                break;
            case 50:
                generator = new Style50Pattern();
                break;
            case 60:
                generator = new SinCosPattern();
                break;
            case 11:
                generator = new Style11Pattern();
                break;
            case 0:
            default:
                generator = new RandomWalkPattern();
                break;
            case 70:
                width = DisplayUtil.screenWidth / 4;
                height = DisplayUtil.screenHeight / 4;
                return gradientBitmap(width, height);
            case 10:
                generator = new Style10Pattern();
                break;
            case 20:
                generator = new Style20Pattern();
                break;
        }
        // For example, 1024×600 gives size 600.
        int minWidth = Math.min(width, height);
        generator.setSize(minWidth);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        for (int x = 0; x < width; ++x) {
            for (int y = 0; y < height; ++y) {
                // Pixels are filled column by column, and stateful generators such as the random
                // walk produce output that depends on this order.
                bitmap.setPixel(x, y, generator.colorAt(x, y));
            }
        }
        return bitmap;
    }

    public static Bitmap create(int style) {
        return create(style, 1024, 1024);
    }

}
