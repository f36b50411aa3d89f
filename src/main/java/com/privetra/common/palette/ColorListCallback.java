/*
 * Receives extracted colours as a list, or null when extraction fails.
 */
package com.privetra.common.palette;

import java.util.List;

public interface ColorListCallback {
    void onBitmapColorGenerated(List<Integer> colors);
}
