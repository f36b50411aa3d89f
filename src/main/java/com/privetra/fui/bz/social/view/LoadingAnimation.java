package com.privetra.fui.bz.social.view;

import android.animation.ValueAnimator;
import android.view.View;

/**
 * The pulse a LoadingButton plays while its request runs; success tells how the request ended.
 */
public class LoadingAnimation {
    private final ValueAnimator pulse;
    private boolean success;

    LoadingAnimation(final View target) {
        pulse = ValueAnimator.ofFloat(1f, 0.4f);
        pulse.setDuration(400L);
        pulse.setRepeatCount(ValueAnimator.INFINITE);
        pulse.setRepeatMode(ValueAnimator.REVERSE);
        pulse.addUpdateListener(a -> target.setAlpha((float) a.getAnimatedValue()));
    }

    void start() {
        pulse.start();
    }

    void end(boolean success) {
        this.success = success;
        pulse.cancel();
    }

    public boolean isSuccess() {
        return success;
    }
}
