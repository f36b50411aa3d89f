/*
 * Builds gradient backgrounds from array resources. loadGradients reads R.array.gradients, whose
 * entries are string arrays holding a month number followed by colors, into a TreeMap keyed by
 * month; getGradientMap caches that map statically. createAnimationDrawable turns the cached map
 * into a looping cross-fade with one frame per gradient in ascending month order, and
 * randomElegantGradient picks one entry of R.array.elegant.
 */
package com.privetra.fui.pay;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

import com.privetra.common.graphics.ScaledSizes;
import com.privetra.common.image.ColorUtils;
import com.privetra.common.tool.ImageUtils;
import com.privetra.common.util.AppUtils;
import com.privetra.fui.FuiApplication;
import com.privetra.fui.R;
import com.privetra.fui.net.entity.product.MultiColorHelper;

import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

public class GradientUtils {

    /**
     * Loaded once and then returned for every context.
     */
    private static Map<Integer, int[]> gradientCache;

    /**
     * Null-tolerant, and does nothing when the animation is already running.
     */
    public static void startAnimation(AnimationDrawable drawable) {
        if (drawable == null) return;
        if (drawable.isRunning()) return;
        drawable.start();
    }

    public static void stopAnimation(AnimationDrawable drawable) {
        if (drawable != null) drawable.stop();
    }

    public static AnimationDrawable setAnimatedBackground(Context context, View view) {
        AnimationDrawable drawable = createAnimationDrawable(context);
        view.setBackground(drawable);

        return drawable;
    }

    private static AnimationDrawable createAnimationDrawable(Context context) {
        // The same duration serves as each frame's display time and as its fade-in and fade-out
        // time.
        int nap = ScaledSizes.scaled4000();
        AnimationDrawable animationDrawable = new AnimationDrawable();
        Map<Integer, int[]> gradientMap = getGradientMap(context);

        animationDrawable.setEnterFadeDuration(nap);
        animationDrawable.setExitFadeDuration(nap);
        // TreeMap values come in ascending month order, so frames play from the lowest month up.
        for (int[] gradient : gradientMap.values()) {
            GradientDrawable drawable =
                    new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, gradient);
            animationDrawable.addFrame(drawable, nap);
        }
        return animationDrawable;
    }

    public static int[] getGradientColors(int month) {
        // Months outside MultiColorHelper's range give null; months in range without a resource
        // entry also give null from the map.
        if (!MultiColorHelper.isInColorRange(month)) return null;

        Map<Integer, int[]> map = getGradientMap(FuiApplication.getInstance());
        return map.get(month);
    }

    /**
     * Not synchronized: concurrent first calls may each load the resources, the last write
     * winning.
     */
    public static Map<Integer, int[]> getGradientMap(Context context) {
        if (gradientCache != null) return gradientCache;
        gradientCache = loadGradients(context);
        return gradientCache;
    }

    private static Map<Integer, int[]> loadGradients(Context context) {
        Resources res = context.getResources();
        int gradRid = R.array.gradients;
        TypedArray gradientsId = res.obtainTypedArray(gradRid);
        int len = gradientsId.length();

        Map<Integer, int[]> result = new TreeMap<>();
        for (int i = 0; i < len; i++) {
            int gradient = gradientsId.getResourceId(i, 0);
            // A missing inner array id stops loading with a RuntimeException naming the index.
            if (gradient <= 0) throw new RuntimeException("res error:" + i);
            String[] temp = res.getStringArray(gradient);
            // Empty inner arrays are skipped.
            if (AppUtils.isEmpty(temp)) continue;

            // Example: an entry ["3", c1, c2] maps month 3 to the parsed colors of c1 and c2; a
            // later entry with the same month replaces an earlier one.
            int month = Integer.parseInt(temp[0]);
            int[] gradientColors = ColorUtils.parseColors(ImageUtils.dropFirstElement(temp));
            result.put(month, gradientColors);
        }
        gradientsId.recycle();

        return result;
    }

    public static Drawable randomElegantGradient(Context context) {
        Resources res = context.getResources();
        int gradRid = R.array.elegant;
        TypedArray gradientsId = res.obtainTypedArray(gradRid);
        int len = gradientsId.length();

        // R.array.elegant must be non-empty, since nextInt throws for a bound of zero.
        int index = new Random().nextInt(len);
        int id = gradientsId.getResourceId(index, 0);
        String[] temp = res.getStringArray(id);
        // The first element is dropped here as well, so only the rest are parsed as colors.
        int[] gradient = ColorUtils.parseColors(ImageUtils.dropFirstElement(temp));

        GradientDrawable drawable =
                new GradientDrawable(GradientDrawable.Orientation.TL_BR, gradient);
        gradientsId.recycle();

        return drawable;
    }

}
