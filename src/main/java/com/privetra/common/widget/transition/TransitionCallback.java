package com.privetra.common.widget.transition;

/**
 * Hears a Transition run. Every method does nothing unless overridden. At the end of a run the
 * Transition calls onTransitionEnd(transition, reverse) and then onFinish(reverse); onFinish in
 * turn calls onTransitionBack(reverse) and onTransitionEnd(reverse).
 */
public abstract class TransitionCallback implements TransitionListener {

    @Override
    public void onStateChange(Transition transition, boolean isOut) {
    }

    @Override
    public void onProgress(Transition transition, boolean isOut, float progress) {
    }

    @Override
    public void onFinish(boolean done) {
        onTransitionBack(done);
        onTransitionEnd(done);
    }

    public void onTransitionEnd(Transition transition, boolean reverse) {
    }

    public void onTransitionBack(boolean reverse) {
    }

    public void onTransitionEnd(boolean reverse) {
    }
}
