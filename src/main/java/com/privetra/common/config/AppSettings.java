package com.privetra.common.config;

import com.privetra.common.graphics.ScaledSizes;

public class AppSettings {

    /**
     * The app-wide animation length in ms, stretched with the debug speed factor.
     */
    public static int getAnimationDuration() {
        return ScaledSizes.animationDuration();
    }
}
