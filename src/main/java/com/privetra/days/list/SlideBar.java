/*
 * Draws a thin loading bar. This RelativeLayout is the track and an inner LinearLayout is the bar,
 * resized every frame through a TimingHandler. animate chains four phases, each a Runnable that
 * reposts itself until it passes its bound and then posts the next: grow from the left, slide off
 * to the right, grow back leftward from the right edge, and shrink to the left. The gradient
 * direction flips before the third phase. attachTo creates, styles and starts a looping bar inside
 * a group; detachFrom cancels it and removes it.
 */
package com.privetra.days.list;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.privetra.common.graphics.TimingHandler;
import com.privetra.common.util.DisplayUtil;

/**
 * 移动的进度条.
 */
public class SlideBar extends RelativeLayout {
	private final TimingHandler handler = new TimingHandler();
	private LinearLayout bar;
	private RelativeLayout container;
	/**
	 * Delay between frames passed to postDelayed, and pixels the bar moves per frame.
	 */
	private int frameDelay = 2;
	private int stepSize = 10;
	/**
	 * Zero makes the track match its parent's width.
	 */
	private int barWidth = 0;
	private int barHeight = 100;
	private int cornerRadius = 0;
	private int barColor = Color.WHITE;
	private int[] gradientColors = { Color.BLACK, 0 };
	private int containerWidth;
	private final Context context;


	private Runnable exitRunnable;
	private Runnable enterRunnable;
	private Runnable fillRunnable;
	private Runnable hideRunnable;

	public SlideBar(Context context) {
		super(context);
		this.context = context;
		init();
	}

	private void init() {
		container = this;
		bar = new LinearLayout(context);
		addView(bar);
	}

	/** 设置速度 */
	public void setSpeed(int frameDelay, int stepSize) {
		this.frameDelay = frameDelay;
		this.stepSize = stepSize;
	}

	/** 设置样式 */
	public void setStyle(int barHeight, int barWidth, int cornerRadius, int barColor, int[] bgColors) {
		this.barWidth = barWidth;
		this.barHeight = barHeight;
		this.cornerRadius = cornerRadius;
		this.barColor = barColor;
		this.gradientColors = bgColors;

		LayoutParams layoutParams;
		// The bar starts at zero width and fills the track's height; bgColors becomes the gradient
		// drawn on the bar.
		if (barWidth != 0) {
			layoutParams = new LayoutParams(this.barWidth, this.barHeight);
		} else {
			layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, this.barHeight);
		}
		container.setLayoutParams(layoutParams);
		container.setBackgroundColor(this.barColor);
		bar.setLayoutParams(new LayoutParams(0, LayoutParams.MATCH_PARENT));
	}

	/**
	 * containerWidth is read once per call and used as every phase's bound. The phases are rebuilt
	 * each time with fresh counters, so a restart begins from zero. Type 1 ends with the bar
	 * invisible, type 3 repeats, and type 2 only widens the bar by one step.
	 */
	public synchronized void animate(final int type) {
		containerWidth = container.getWidth();
		enterRunnable = new Runnable() {
			private int offset = 0;

			@Override
			public void run() {
				LayoutParams barLayoutParams = new LayoutParams(offset += stepSize,
						barHeight);
				bar.setLayoutParams(barLayoutParams);
				// E.g. width 100 and step 10: widths 10 to 100 keep going, and 110 ends the phase,
				// one step past the track.
				if (offset < containerWidth + 1) {
					handler.postDelayed(this, frameDelay);
				} else {
					handler.removeCallbacks(this);
					handler.postDelayed(fillRunnable, frameDelay);
				}
			}
		};

		fillRunnable = new Runnable() {
			private int offset = containerWidth;
			private int leftMargin = 0;

			@Override
			public void run() {
				LayoutParams barLayoutParams = new LayoutParams(offset -= stepSize,
						barHeight);
				// Width shrinks and the left margin grows by the same step, so the bar's left edge
				// moves right while its right edge stays put: width 90 at margin 10, then 80 at
				// margin 20.
				barLayoutParams.leftMargin = leftMargin += stepSize;
				bar.setLayoutParams(barLayoutParams);
				if (offset > -1) {
					handler.postDelayed(this, frameDelay);
				} else {
					handler.removeCallbacks(this);
					GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
							gradientColors);
					gd.setCornerRadius(cornerRadius);
					bar.setBackgroundDrawable(gd);
					// Holds for ten frame delays before the third phase.
					handler.postDelayed(exitRunnable, frameDelay * 10);
				}
			}
		};

		exitRunnable = new Runnable() {
			private int offset = 0;
			// Margin shrinks as width grows, so the right edge stays near the track's end while
			// the bar grows leftward.
			private int leftMargin = containerWidth - 1;

			@Override
			public void run() {
				LayoutParams barLayoutParams = new LayoutParams(offset += stepSize,
						barHeight);
				barLayoutParams.leftMargin = leftMargin -= stepSize;
				bar.setLayoutParams(barLayoutParams);
				if (offset < containerWidth + 1) {
					handler.postDelayed(this, frameDelay);
				} else {
					handler.removeCallbacks(this);
					handler.postDelayed(hideRunnable, frameDelay);
				}
			}
		};

		hideRunnable = new Runnable() {
			private int remaining = containerWidth;

			@Override
			public void run() {
				LayoutParams barLayoutParams = new LayoutParams(remaining -= stepSize,
						barHeight);
				bar.setLayoutParams(barLayoutParams);
				if (remaining > -1) {
					handler.postDelayed(this, frameDelay);
				} else {
					handler.removeCallbacks(this);
					// Type 3 runs animate again, rebuilding every phase for the next cycle.
					switch (type) {
						case 1:
							bar.setVisibility(View.INVISIBLE);
							break;
						case 3:
							animate(type);
							break;
					}
				}
			}
		};

		bar.setVisibility(View.VISIBLE);
		GradientDrawable gd1 = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT,
				gradientColors);
		gd1.setCornerRadius(cornerRadius);
		bar.setBackgroundDrawable(gd1);
		// Type 2 posts no phase; it only widens the current bar by one step.
		if (type == 2) {
			LayoutParams barLayoutParams = new LayoutParams(bar.getWidth() + stepSize,
					barHeight);
			bar.setLayoutParams(barLayoutParams);
		} else {
			handler.post(enterRunnable);
		}
	}

	/**
	 * Removes all four phases from the handler and collapses the bar to zero width.
	 */
	public synchronized void cancelAnimation() {
		handler.removeCallbacks(enterRunnable);
		handler.removeCallbacks(fillRunnable);
		handler.removeCallbacks(exitRunnable);
		handler.removeCallbacks(hideRunnable);
		bar.setLayoutParams(new LayoutParams(0, barHeight));
	}

	public static SlideBar attachTo(ViewGroup group, int color) {
		SlideBar sp = createSlideBar(group.getContext(), color);
		group.addView(sp, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
		return sp;
	}

	private static SlideBar createSlideBar(Context context, int color) {
		SlideBar sp = new SlideBar(context);
		// One-unit frame delay with 6dp steps, 3dp height and corners on a transparent track. The
		// gradient fades from color to 0, which is fully transparent, and type 3 keeps looping
		// until detachFrom.
		sp.setSpeed(1, DisplayUtil.dpToPx(6));
		int colors[] = {color, 0};
		sp.setStyle(DisplayUtil.dpToPx(3), 0, DisplayUtil.dpToPx(3), Color.TRANSPARENT, colors);
		sp.animate(3);
		return sp;
	}

	/**
	 * The animation is cancelled even when group is null; the view is removed only when a group is
	 * given.
	 */
	public static void detachFrom(ViewGroup group, SlideBar sp) {
		if (sp == null) {
			return;
		}
		sp.cancelAnimation();
		if (group == null) {
			return;
		}
		group.removeView(sp);
	}
}
