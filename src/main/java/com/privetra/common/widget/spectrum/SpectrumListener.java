package com.privetra.common.widget.spectrum;

/**
 * Hears the colour picked for a mode: live updates, and a final result (4 cancelled, 6 selected).
 */
public interface SpectrumListener {
    void onSpectrumUpdate(int mode, int color);

    void onSpectrumUpdateRange(int result, int mode, int color);
}
