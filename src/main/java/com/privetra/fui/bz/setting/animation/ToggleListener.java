package com.privetra.fui.bz.setting.animation;

/**
 * Callbacks of a {@link RotateToggleAnimator} show/hide run.
 */
public interface ToggleListener {
    void onStartShow();

    /**
     * The show rotation has reached its resting angle while still running.
     */
    void onAnchorReady();

    void onShown();

    void onStartHide();

    void onHidden();
}
