/*
 * Shows a numeric counter in a TextSwitcher, building its child TextViews from styled attributes
 * and hiding itself when the count is zero or below. setCount swaps the text with no animation.
 * setCountAnimated picks slide animations by direction and skips values already shown.
 */
package com.privetra.fui.bz.social.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.privetra.common.util.DisplayUtil;
import com.privetra.fui.R;

public class CountTextSwitcher extends TextSwitcher {

	public CountTextSwitcher(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAttributes(context, attrs);
	}

	private void initAttributes(final Context context, AttributeSet attrs) {
		int horizontalPadding = DisplayUtil.dpToPx(4);
		// Attributes are read by index: 0 is text colour, 1 is height in pixels and 2 is text size
		// as an integer, with theme resources as the defaults.
		TypedArray typedArray = getContext().getTheme().obtainStyledAttributes(
				attrs, R.styleable.SwitchTextView, 0, 0);
		final int textColor = typedArray.getColor(
				0, getResources().getColor(R.color.status_icon));
		final int textSize = typedArray.getInteger(2, 14);
		final int height = typedArray.getDimensionPixelSize(
				1, DisplayUtil.getDimen(R.dimen.s_control_size));
		typedArray.recycle();
		// TextSwitcher calls this factory for each of its two child views, so both share size,
		// colour and padding; the switcher's own top and bottom padding is copied when they are
		// created.
		setFactory(() -> createTextView(context, height, textSize, textColor, horizontalPadding));
	}

	private View createTextView(Context context, int height, int textSize, int textColor, int horizontalPadding) {
		TextView textView = new TextView(context);
		textView.setTag(R.id.track_ignore_tag, true);
		textView.setHeight(height);
		textView.setGravity(Gravity.CENTER);
		textView.setTextSize(textSize);
		textView.setTextColor(textColor);
		textView.setPadding(horizontalPadding, getPaddingTop(), horizontalPadding, getPaddingBottom());
		return textView;
	}

	public void setCount(int count) {
		setVisibility(count > 0 ? VISIBLE : GONE);
		setCurrentText(String.valueOf(count));
	}

	public void setCountAnimated(int count, boolean positive) {
		setVisibility(count > 0 ? VISIBLE : GONE);

		String value = String.valueOf(count);

		// Returns before the animations are set when the shown view already holds this text, so an
		// unchanged count replays no slide.
		if (value.equals(((TextView) getCurrentView()).getText())) {
			return;
		}

		setInAnimation(getContext(), positive ? R.anim.social_slide_in_likes_counter : R.anim.social_slide_in_likes_counter_);
		setOutAnimation(getContext(), positive ? R.anim.social_slide_out_likes_counter : R.anim.social_slide_out_likes_counter_);

		setText(value);
	}
}
