/*
 * Builds the moon-phase icon used on the welcome screen and turns it into a rotating tag pinned
 * near the top-right corner.
 */
package com.privetra.fui.splash.welcome;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;

import com.privetra.common.image.BitmapUtils;
import com.privetra.common.image.ViewCapture;
import com.privetra.common.util.ActivityUtils;
import com.privetra.common.util.DisplayUtil;
import com.privetra.common.widget.moon.MoonPhaseView;
import com.privetra.gravitytag.RotatingTagView;

import java.util.Calendar;

public class WelcomeViews {

    public static RotatingTagView createGravityTag(Activity activity, MoonPhaseView moon) {
        if (moon == null) {
            return null;
        }

        if (!ActivityUtils.isValid(activity)) {
            return null;
        }

        final RotatingTagView tag = RotatingTagView.attachTo(activity);

        final int width = DisplayUtil.screenWidth;
        final int height = DisplayUtil.screenHeight;
        // Both offsets are 200 px on a 1080x1920 reference, scaled per axis: on a 720x1280 screen
        // each comes to 133, so the tag sits at (587, 133).
        final int y = (int) ((float) height / 1920f * 200);
        final int x = (int) ((float) width / 1080f * 200);

        final Bitmap bitmap = captureMoonBitmap(moon);
        // The tag is already attached to the activity when a failed capture returns null.
        if (bitmap == null) {
            return null;
        }

        tag.setDamping(phaseToAlpha(Math.abs(moon.getPhasePercent())))
                .setTagPositions(new Point[]{new Point(width - x, y)})
                .setIcon(bitmap);
        return tag;
    }

    public static MoonPhaseView createMoonView(Context context) {
        final MoonPhaseView moon = new MoonPhaseView(context);
        moon.setCalendar(Calendar.getInstance());

        final int dp = DisplayUtil.dpToPx(20);
        moon.layout(0, 0, dp, dp);
        moon.ensureMeasured(moon, dp);

        return moon;
    }

    public static Bitmap captureMoonBitmap(MoonPhaseView moon) {
        final Bitmap bitmap = ViewCapture.captureArgb(moon);
        if (bitmap == null) {
            return null;
        }

        // Adds a white 2 dp shadow blur around the captured ARGB image.
        final Bitmap resultBitmap = BitmapUtils.blurShadow(bitmap, DisplayUtil.dpToPx(2), Color.WHITE);
        return resultBitmap;
    }

    public static float phaseToAlpha(float phase) {
        // Falls linearly from 0.9 at phase 0 to 0 at phase 1, so phase 0.5 gives 0.45; phases
        // outside 0 to 1 give values outside that range.
        return 0.9f + (-1f * phase * 0.9f);
    }

}
