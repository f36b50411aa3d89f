package com.privetra.common.widget.toggle;

import android.graphics.Color;

public class ColorInterpolator {

    /**
     * Blends two ARGB colors by progress p, where p 0 gives a and p 1 gives b. Any mode other than
     * RGB or HSV returns 0, which is fully transparent black.
     */
    static int interpolate(final int a, final int b, final float p, final InterpolateMode mode) {
        if (mode.equals(InterpolateMode.RGB)) {
            // Each channel moves on its own, and the cast truncates toward zero. For example,
            // alpha from 0 to 255 at p 0.5 gives 127.
            final int alpha = Color.alpha(a) + (int) ((Color.alpha(b) - Color.alpha(a)) * p);
            final int red = Color.red(a) + (int) ((Color.red(b) - Color.red(a)) * p);
            final int green = Color.green(a) + (int) ((Color.green(b) - Color.green(a)) * p);
            final int blue = Color.blue(a) + (int) ((Color.blue(b) - Color.blue(a)) * p);

            return Color.argb(alpha, red, green, blue);
        } else if (mode.equals(ColorInterpolator.InterpolateMode.HSV)) {
            // The HSV path ignores alpha, because HSVToColor always returns an opaque color.
            float[] polarStartHsv = toPolarHsv(a);
            float[] endHsv = toPolarHsv(b);
            return interpolateHsv(polarStartHsv, endHsv, p);
        }

        return 0;
    }

    /**
     * Convert from Hsv cylindrical polar coordinate system to Polar coordinate system
     *
     * @param color Android format color
     * @return a len-3 array that contains polar coordinate {x, y, z}
     */
    static float[] toPolarHsv(final int color) {
        final float[] hsvInCylindricalPolarSystem = new float[3];
        Color.colorToHSV(color, hsvInCylindricalPolarSystem);

        final float[] result = new float[3];
        // Hue becomes an angle and saturation a radius, so the blend runs straight across the
        // color wheel with no wrap at 360. Hues 0 and 180 at equal saturation meet at the gray
        // center when p is 0.5.
        final double radian = hsvInCylindricalPolarSystem[0] * Math.PI / 180.0;
        result[0] = hsvInCylindricalPolarSystem[1] * (float) Math.cos(radian);
        result[1] = hsvInCylindricalPolarSystem[1] * (float) Math.sin(radian);
        result[2] = hsvInCylindricalPolarSystem[2];

        return result;
    }

    /**
     * Given two polar coordinate in Hsv color spaces, using linear interpolator to find the
     * point on the line connecting start and end, and return that point as an Android color
     *
     * @param polarStart interpolation starting point, in HSV spherical polar coordinate system
     * @param polarEnd   interpolation ending point, in HSV spherical polar coordinate system
     * @param p          linear progress
     * @return the color at start + (end - start) * p
     */
    static int interpolateHsv(final float[] polarStart,
                              final float[] polarEnd,
                              final float p) {
        final float[] interpolatePolarHsv = new float[3];
        interpolatePolarHsv[0] = polarStart[0] + (polarEnd[0] - polarStart[0]) * p;
        interpolatePolarHsv[1] = polarStart[1] + (polarEnd[1] - polarStart[1]) * p;
        interpolatePolarHsv[2] = polarStart[2] + (polarEnd[2] - polarStart[2]) * p;

        final float[] result = new float[3];
        result[1] = (float) Math.sqrt(interpolatePolarHsv[0] * interpolatePolarHsv[0] + interpolatePolarHsv[1] * interpolatePolarHsv[1]);
        // Hue has no meaning near zero saturation, so it is fixed at 0 rather than dividing by an
        // almost-zero radius.
        if (result[1] < 0.001) {
            result[0] = 0.0f;
        } else {
            result[0] = (float) (Math.atan2(interpolatePolarHsv[1] / result[1], interpolatePolarHsv[0] / result[1]) * 180.0 / Math.PI);
        }
        // atan2 gives -180..180 degrees; this moves the hue into 0..360.
        if (result[0] < 0) {
            result[0] += 360.0f;
        }
        result[2] = interpolatePolarHsv[2];

        return Color.HSVToColor(result);
    }

    public enum InterpolateMode {RGB, HSV}

    public enum SlideDirection {LEFT, LEFT_TO_RIGHT, RIGHT, RIGHT_TO_LEFT}
}
