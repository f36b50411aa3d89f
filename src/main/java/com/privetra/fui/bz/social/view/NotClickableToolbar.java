/*
 * Toolbar whose onTouchEvent always returns false, so touches that reach it are left to its
 * parent, while child views such as buttons still get their own events first.
 */
package com.privetra.fui.bz.social.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.Toolbar;

/**
 * A toolbar that never consumes touch events.
 */
public class NotClickableToolbar extends Toolbar {
	public NotClickableToolbar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return false;
	}
}
