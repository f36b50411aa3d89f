/*
 * Applies tints and colour filters to paints, bitmaps, drawables and image views. applyTint reuses
 * one static colour matrix and overwrites its red, green and blue diagonal entries on each call,
 * so the array holds the last tint between calls. applyTint and tintDrawable treat 0 and opaque
 * white as meaning no tint.
 */
package com.privetra.common.image;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.core.graphics.drawable.DrawableCompat;

public class ColorFilters {

	private final static float[] colorMatrix = {
			1, 0, 0, 0, 0,
			0, 1, 0, 0, 0,
			0, 0, 1, 0, 0,
			0, 0, 0, 1, 0
	};

	/**
	 * Each channel is scaled by the tint's channel over 255; e.g. 0xFF808080 puts about 0.502 on
	 * the diagonal, roughly halving each channel. Pixel alpha is unchanged, and the tint's own
	 * alpha is ignored.
	 */
	public static void applyTint(int color, Paint paint) {
		if (color == 0 || color == 0xffffffff) {
			paint.setColorFilter(null);
		} else {
			colorMatrix[0] = Color.red(color) / 255f;
			colorMatrix[6] = Color.green(color) / 255f;
			colorMatrix[12] = Color.blue(color) / 255f;
			paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
		}
	}

	/**
	 * The bitmap is drawn onto itself, multiplied by color with 1 added, so it must be mutable for
	 * the Canvas.
	 */
	public static void tintBitmap(int color, Bitmap bitmap) {
		if (color == 0) {
			return;
		}
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColorFilter(new LightingColorFilter(color, 1));
		Canvas canvas = new Canvas(bitmap);
		canvas.drawBitmap(bitmap, 0, 0, paint);
	}

	public static void tintDrawable(int color, Drawable drawable) {
		// Clearing first means a white or zero tint removes any earlier tint.
		drawable.clearColorFilter();
		if (color == 0 || color == 0xffffffff) {
			return;
		}
		drawable.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
	}

	/**
	 * Colours with luminance of 200 or more get a black filter; darker ones get white.
	 */
	public static void applyContrastFilter(int color, ImageView imageView) {
		boolean luminanceBelow200 = ColorUtils.isLuminanceBelow(color, 200);
		imageView.setColorFilter(luminanceBelow200 ? Color.WHITE : Color.BLACK);
	}

	public static void prepareBitmapDrawable(BitmapDrawable drawable, ImageView imageView) {
		if (drawable == null) {
			return;
		}
		Bitmap bitmap = drawable.getBitmap();
	}

	public static void tintImageView(ImageView imageView, int color) {
		if (imageView == null) {
			return;
		}
		setDrawableTint(imageView.getDrawable(), color);
	}

	public static void setDrawableTint(Drawable drawable, int color) {
		if (drawable == null) {
			return;
		}
		DrawableCompat.setTint(drawable, color);
	}

    public static void setTint(ImageView imageView, int color) {
        tintImageView(imageView, color);
    }
}
