package com.privetra.common.widget.spectrum.config;

public final class PaletteConstants {
    /**
     * Duration in ms of the palette's selection animations.
     */
    public static final long DEFAULT_DURATION = 200;

    private PaletteConstants() {
    }
}
