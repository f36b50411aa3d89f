/*
 * Draws an eyelid as a filled rectangle from the view's top, whose height follows a ValueAnimator
 * looping from 0 to 1 and back. startEyelid and stopEyelid switch between idle, where nothing is
 * drawn, and running. While running, the animator pauses whenever the view is hidden.
 */
package com.privetra.w.catloading;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

/**
 * 描述：  这个类用画笔 画拼出了个 猫眼类,动画是很别致啊
 */
public class EyelidView extends View {
	private boolean running;
	private float progress;

	private ValueAnimator animator;
	private Paint paint;
	private boolean fromFull;

	public EyelidView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public void initView() {
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.BLACK);
		paint.setStyle(Paint.Style.FILL);
		setBackground(null);
		setFocusable(false);
		setEnabled(false);
		setFocusableInTouchMode(false);
		animator = ValueAnimator.ofFloat(0, 1).setDuration(LoadingDurations.getEyelidDuration());
		animator.setInterpolator(new AccelerateDecelerateInterpolator());
		animator.setRepeatCount(ValueAnimator.INFINITE);
		animator.setRepeatMode(ValueAnimator.REVERSE);
		animator.addUpdateListener(animation -> updateProgress(animation));
	}

	private void updateProgress(ValueAnimator animation) {
		progress = (float) animation.getAnimatedValue();
		invalidate();
	}

	public void setColor(int color) {
		paint.setColor(color);
	}

	private boolean idle = true;
	//重要方法
	public void startEyelid() {
		// A second start while running is ignored, so it never restarts the blink partway through.
		if (!idle) {
			return;
		}
		running = true;
		idle = false;
		animator.start();
	}

	public void restart() {
		animator.start();
	}

	public void stopEyelid() {
		running = false;
		// Listeners are removed first so that end, which jumps to the final value, changes neither
		// progress nor the drawing. The listener is then added back for the next start.
		animator.removeAllUpdateListeners();
		animator.end();
		animator.cancel();
		animator.addUpdateListener(animation -> updateProgress(animation));
		idle = true;
	}

	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		if (!running) {
			return;
		}
		if (visibility == VISIBLE) {
			animator.resume();
		} else {
			animator.pause();
		}
	}

	public void setFromFull(boolean fromFull) {
		this.fromFull = fromFull;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (idle) {
			return;
		}
		float height = 0;
		if (!fromFull) {
			height = progress * getHeight();
		} else {
			// With a 40 px view, progress 0.25 gives 30, capped to 20, and 0.75 gives 10. So a lid
			// from full covers half the eye until progress passes 0.5.
			height = (1 - progress) * getHeight();
		}
		if (height >= getHeight() / 2) {
			height = getHeight() / 2;
		}
		canvas.drawRect(0, 0, getWidth(), height, paint);
	}
}
