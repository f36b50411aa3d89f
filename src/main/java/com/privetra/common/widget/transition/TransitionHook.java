package com.privetra.common.widget.transition;

/**
 * A Transitional view that a hook factory hands to a TransitionHolder; it takes the place of the
 * holder's snapshot when the transition runs.
 */
public interface TransitionHook extends Transitional {
}
