/*
 * Exposes a duration read once from an integer resource, through the app-wide context holder, when
 * the interface is first initialized.
 */
package com.privetra.common.graphics;

import com.privetra.common.R;
import com.privetra.common.util.ContextHolder;

public interface Durations {
	int bottomItemLeftRightDuration = ContextHolder.getContext().getResources().getInteger(R.integer.duration_bottom_item_left_right);
}
