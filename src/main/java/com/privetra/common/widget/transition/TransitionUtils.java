/*
 * Turns off the pending window animation for a non-null activity by passing zero resources.
 */
package com.privetra.common.widget.transition;

import android.app.Activity;

public class TransitionUtils {

	public static void suppressAnimation(Activity activity) {
		if (activity != null) {
			activity.overridePendingTransition(0, 0);
		}
	}
}
