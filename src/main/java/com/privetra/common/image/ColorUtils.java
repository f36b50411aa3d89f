/*
 * Colour helpers over packed ARGB ints: resource lookup, parsing, luminance tests, HSV adjustments
 * and alpha replacement. getLuminance weights the 0–255 channels by 0.299, 0.587 and 0.114, giving
 * a value from 0 to 255 that isDarkColor and isLuminanceBelow compare against thresholds.
 */
package com.privetra.common.image;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;

import androidx.core.content.ContextCompat;

import com.privetra.common.util.ContextHolder;

public final class ColorUtils {

	/**
	 * The context comes from ContextHolder, so callers need none.
	 */
	public static int getColorRes(int colorRes) {
		return ContextCompat.getColor(ContextHolder.getContext(), colorRes);
	}

	/**
	 * Expects a decimal integer string, not "#RRGGBB"; bad input, including null, gives white.
	 */
	public static int parseIntSafe(String color) {
		try {
			return Integer.parseInt(color);
		} catch (NumberFormatException exception) {
			return Color.WHITE;
		}
	}

	/**
	 * Pure red scores 0.299 × 255 ≈ 76, below 160, so it counts as dark.
	 */
	public static boolean isDarkColor(int bg) {
		return getLuminance(bg) < 160;
	}

	public static boolean isLuminanceBelow(int bg, int threshold) {
		return getLuminance(bg) < threshold;
	}

	public static double getLuminance(int bg) {
		double redBack = Color.red(bg);
		double greenBack = Color.green(bg);
		double blueBack = Color.blue(bg);
		return 0.299 * redBack + 0.587 * greenBack + 0.114 * blueBack;
	}

	public static int darkenColor(int color) {
		float[] hsv = new float[3];
		// The HSV value is halved, e.g. 0.8 becomes 0.4, and the result is opaque.
		Color.colorToHSV(color, hsv);
		hsv[2] *= 0.5f; // value component
		return Color.HSVToColor(hsv);
	}


	public static int[] getColorArray(Context context, int arrayId) {
		Resources res = context.getResources();
		String[] colorsString = res.getStringArray(arrayId);
		// An empty resource array yields null, not an empty array; a bad entry makes
		// Color.parseColor throw.
		int[] colorsInt = null;

		if (colorsString.length > 0) {
			colorsInt = new int[colorsString.length];
			for (int i = 0; i < colorsString.length; i++)
				colorsInt[i] = Color.parseColor(colorsString[i]);
		}

		return colorsInt;
	}

	public static int randomColorWithAlpha(int alpha) {
		return Color.argb(alpha, MathUtils.randomInt(255), MathUtils.randomInt(255), MathUtils.randomInt(255));
	}

	public static int replaceAlpha(int alpha, int color) {
		return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
	}

	public static int toGrayscale(int color) {
		int alpha = Color.alpha(color);
		int r = Color.red(color);
		int g = Color.green(color);
		int b = Color.blue(color);
		// Adding 0.5 rounds instead of truncating; e.g. (100,150,200) gives 30 + 88.5 + 22 + 0.5 =
		// 141. Alpha is kept.
		int gray = (int) (0.3 * r + 0.59 * g + 0.11 * b + 0.5);
		return Color.argb(alpha, gray, gray, gray);
	}

	public static int[] parseColors(String[] colors) {
		// A null array yields an empty one.
		if (colors == null) {
			return new int[0];
		}
		int[] colorArray = new int[colors.length];
		for (int i = 0; i < colors.length; i++) {
			colorArray[i] = Color.parseColor(colors[i]);
		}
		return colorArray;
	}

	public static int adjustColorWithAlpha(int baseColor, int alpha, float sScale) {
		return applyAlpha(alpha, adjustHsv(baseColor, sScale));
	}

	/**
	 * Saturation is multiplied by sScale and value divided by it, e.g. 2 doubles saturation and
	 * halves value; the result is opaque, so adjustColorWithAlpha reapplies alpha.
	 */
	public static int adjustHsv(int baseColor, float sScale) {
		float[] hsv = new float[3];
		Color.colorToHSV(baseColor, hsv);
		hsv[1] *= sScale;
		hsv[2] /= sScale;
		return Color.HSVToColor(hsv);
	}

	public static int adjustHsvReversed(int baseColor, float sScale) {
		float[] hsv = new float[3];
		Color.colorToHSV(baseColor, hsv);
		hsv[1] /= sScale;
		hsv[2] *= sScale;
		return Color.HSVToColor(hsv);
	}

	/**
	 * Gives the same result as replaceAlpha.
	 */
	public static int applyAlpha(int alpha, int baseColor) {
		return Color.argb(alpha, Color.red(baseColor), Color.green(baseColor), Color.blue(baseColor));
	}

	/**
	 * Color.rgb makes the result opaque, so the input's alpha is discarded.
	 */
	public static int invertColor(int color) {
		return Color.rgb(255 - Color.red(color), 255 - Color.green(color), 255 - Color.blue(color));
	}


}
