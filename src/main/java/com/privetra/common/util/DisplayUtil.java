/*
 * Converts dp, sp and dimension resources to pixel sizes and keeps screen and status-bar sizes in
 * static fields. Density is read once from the system resources at class load, but screenWidth and
 * screenHeight stay 0 until initScreenSize has run.
 */
package com.privetra.common.util;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.privetra.track.Logger;

public class DisplayUtil {
    public static final float density = Resources.getSystem().getDisplayMetrics().density;
    public static int screenWidth;
    public static int screenHeight;
    private static int statusBarHeight;

    public static void initScreenSize(Context ctx) {
        DisplayMetrics metrics = ctx.getApplicationContext().getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
    }

    /**
     * The height is cached after the first positive lookup; when the platform dimen is missing the
     * field stays 0 and the lookup repeats on every call.
     */
    public static int getStatusBarHeight(Context ctx) {
        if (statusBarHeight < 1) {
            int resourceId = ctx.getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                statusBarHeight = ctx.getResources().getDimensionPixelSize(resourceId);
            } else {
                statusBarHeight = 0;
            }
        }
        return statusBarHeight;
    }

    public static int getDimen(int res) {
        return getDimen(res, ContextHolder.getContext());
    }


    public static int getDimen(int res, Context context) {
        // -1 counts as an invalid id and is logged and answered with 0; otherwise the float size
        // is truncated, so 10.9px gives 10.
        if (res == -1) {
            Logger.error("NovaFui", "res error");
            return 0;
        }
        return (int) context.getResources().getDimension(res);
    }

    public static int dpToPx(int dp) {
        // Rounds to the nearest pixel: 3dp at density 2.625 is 7.875, which becomes 8.
        return Math.round(dp * density);
    }

    public static int dpToPx(float dp) {
        return Math.round(dp * density);
    }

    public static int spToPx(float sp) {
        // Uses the system metrics, so the user's font scale applies, and the result is truncated
        // rather than rounded.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, Resources.getSystem().getDisplayMetrics());
    }

    public static int dp2px(int dp) {
        return dpToPx(dp);
    }

    public static float dpToPxF(float dp) {
        return dp * density;
    }

    public static float dpToPxFloat(float dp) {
        return dpToPxF(dp);
    }

    public static int getDimension(int res) {
        return getDimen(res);
    }
}
