/*
 * Wraps ViewPager so that dragging between pages can be turned off. Once disableSwipe runs, both
 * touch overrides return false, so the pager neither intercepts nor handles touches; nothing in
 * this class turns it back on.
 */
package com.privetra.fui.bz.social.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class FixableViewPager extends ViewPager {
	private boolean swipeEnabled = true;

	public FixableViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return swipeEnabled && super.onTouchEvent(event);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return swipeEnabled && super.onInterceptTouchEvent(event);
	}

	public void disableSwipe() {
		swipeEnabled = false;
	}
}
