/*
 * Receives a Swatch result, or null when none could be produced.
 */
package com.privetra.common.palette;

public interface SwatchCallback {
    void onBitmapColorGenerated(Swatch swatch);
}
