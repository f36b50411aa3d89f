package com.privetra.common.util;

import android.view.ViewGroup;

/**
 * ViewGroupAnimator's show/hide under the names some callers use.
 */
public class AnimUtils extends ViewGroupAnimator {

    public static void toggle(ViewGroup viewGroup) {
        toggleVisibility(viewGroup);
    }
}
