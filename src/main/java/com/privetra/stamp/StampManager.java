/*
 * Static entry point that stores the StampHost passed to init; getContext and isOfficialVisible
 * both call through it, so init must run first. init also initializes physics, activities and
 * fonts, and initAsync preloads stamp fonts on a background runner after a delay of 100.
 */
package com.privetra.stamp;

import android.content.Context;

import com.privetra.activity.ActivityInitializer;
import com.privetra.concurrent.BackgroundRunner;
import com.privetra.typeface.FontLoader;
import com.privetra.w.physics.PhysicsInitializer;

public class StampManager {

	private static StampHost provider;

	public static void initAsync(final Context context) {
		BackgroundRunner.runDelayed(() -> preloadFonts(context), 100L);
	}

	private static void preloadFonts(final Context context) {
		StampFileHelper.initFonts(context);
	}

	public static void init(Context context, StampHost host) {
		StampManager.provider = host;
		PhysicsInitializer.init(context);
		ActivityInitializer.init(context);
		FontLoader.init(context);
	}

	public static Context getContext() {
		return provider.getContext();
	}

	public static boolean isOfficialVisible() {
		return provider.isOfficialVisible();
	}
}
