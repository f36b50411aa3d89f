/*
 * Helpers behind CustomToast: load the shared background drawable, tint drawables, set view
 * backgrounds across API levels, and install default settings.
 */
package com.privetra.common.toast;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.core.content.ContextCompat;

import com.privetra.common.R;

public final class ToastDrawables {
	/**
	 * Applies untinted icons, sans-serif 14sp text and stacked toasts through Builder, replacing
	 * all four globals.
	 */
	public static void initDefaults() {
		CustomToast.Builder.create()
				.setTintIcon(false)
				.setTypeface(Typeface.SANS_SERIF)
				.setTextSize(14)
				.setStackToasts(true)
				.apply();
	}
	
	static Drawable tintDrawable(Drawable drawable, @ColorInt int tint) {
		// SRC_IN keeps the drawable's alpha shape and paints it entirely in the tint color.
		drawable.setColorFilter(tint, PorterDuff.Mode.SRC_IN);
		return drawable;
	}
	
	static Drawable tintedCommentBackground(Context context, @ColorInt int tint) {
		return tintDrawable(getCommentBackground(context, R.drawable.s_comment_bg), tint);
	}
	
	static void setViewBackground(View view, Drawable background) {
		// setBackground exists from API 16; older devices fall back to the deprecated
		// setBackgroundDrawable.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			view.setBackground(background);
		} else {
			//noinspection deprecation
			view.setBackgroundDrawable(background);
		}
	}
	
	static Drawable getCommentBackground(Context context, @DrawableRes int background) {
		return ContextCompat.getDrawable(context, background);
	}
}
