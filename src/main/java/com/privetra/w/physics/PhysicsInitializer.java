package com.privetra.w.physics;

import android.content.Context;

/**
 * Sets the scale between the simulation's metres and the screen's pixels from the display
 * density, so the same gravity looks alike on every screen.
 */
public class PhysicsInitializer {

    /** Pixels per simulated metre; 50 dp by default. */
    static float pixelsPerMeter = 50f;

    public static void init(Context context) {
        pixelsPerMeter = 50f * context.getResources().getDisplayMetrics().density;
    }
}
