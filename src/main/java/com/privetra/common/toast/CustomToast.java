/*
 * Builds toasts from an inflated custom layout whose background, icon, text color, typeface and
 * size come from arguments plus static settings. Builder collects new settings and apply writes
 * them into those statics, which every later makeToast reads. When stacking is off, makeToast
 * cancels the previously tracked toast before returning the new one.
 */
package com.privetra.common.toast;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.ColorInt;

import com.privetra.common.R;

public class CustomToast {
	private static final Typeface TOAST_TYPEFACE = Typeface.create("sans-serif-condensed", Typeface.NORMAL);
	/**
	 * Written only by Builder.apply.
	 */
	private static Typeface typeface = TOAST_TYPEFACE;
	private static int textSizeSp = 16;
	private static boolean tintIcon = true;
	private static boolean stackToasts = true;
	private static Toast lastToast = null;
	
	public static Toast makeToast(Context context, CharSequence message, Drawable icon, @ColorInt int backgroundTint, @ColorInt int textTint, int duration, boolean hasIcon, boolean setAlpha) {
		// Created with empty text since setView below replaces its content with the inflated
		// layout.
		Toast result = Toast.makeText(context, "", duration);
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.toast_layout, null);
		ImageView iconView = (ImageView) view.findViewById(R.id.toast_icon);
		TextView textView = (TextView) view.findViewById(R.id.toast_text);
		
		Drawable finalBackground;
		{
			// Both branches load the same drawable resource; setAlpha only decides whether
			// backgroundTint is applied.
			if (setAlpha) {
				finalBackground = ToastDrawables.tintedCommentBackground(context, backgroundTint);
			} else {
				finalBackground = ToastDrawables.getCommentBackground(context, R.drawable.s_comment_bg);
			}
		}
		ToastDrawables.setViewBackground(view, finalBackground);
		
		// hasIcon true with a null icon throws IllegalArgumentException; with hasIcon false the
		// icon view is hidden and icon is ignored.
		if (hasIcon) {
			if (icon == null) {
				throw new IllegalArgumentException("Avoid passing 'icon' as null if 'withIcon' is set to true");
			}
			Drawable finalIcon;
			{
				if (tintIcon) {
					// tintDrawable sets a color filter on the caller's drawable itself, so the
					// tint persists on that instance.
					finalIcon = ToastDrawables.tintDrawable(icon, textTint);
				} else {
					finalIcon = icon;
				}
			}
			ToastDrawables.setViewBackground(iconView, finalIcon);
		} else {
			iconView.setVisibility(View.GONE);
		}
		
		textView.setText(message);
		textView.setTextColor(textTint);
		
		textView.setTypeface(typeface);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp);
		
		result.setView(view);
		
		// When toasts are not stacked, the previous toast is cancelled so only the newest one remains
		if (!stackToasts) {
			if (lastToast != null) {
				lastToast.cancel();
			}
			lastToast = result;
		}
		return result;
	}
	
	public static class Builder {
		private Typeface typeface = CustomToast.typeface;
		private int textSize = CustomToast.textSizeSp;
		private boolean tintIcon = CustomToast.tintIcon;
		/**
		 * Starts at true, not the current global, so apply without setStackToasts turns stacking
		 * back on.
		 */
		private boolean stackToasts = true;
		
		private Builder() {}
		
		public static Builder create() {
			return new Builder();
		}
		
		public Builder setTypeface(Typeface incomingTypeface) {
			typeface = incomingTypeface;
			return this;
		}
		
		public Builder setTextSize(int size) {
			textSize = size;
			return this;
		}
		
		public Builder setTintIcon(boolean tint) {
			tintIcon = tint;
			return this;
		}
		
		public Builder setStackToasts(boolean stack) {
			stackToasts = stack;
			return this;
		}
		
		/**
		 * Overwrites all four globals at once; toasts already built keep their styling.
		 */
		public void apply() {
			CustomToast.typeface = this.typeface;
			CustomToast.textSizeSp = this.textSize;
			CustomToast.tintIcon = this.tintIcon;
			CustomToast.stackToasts = this.stackToasts;
		}
	}
}
