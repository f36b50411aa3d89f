/*
 * An Animation that turns elapsed time into whole numbers between two values and reports each new
 * value to a listener.
 */
package com.privetra.w.mesh;

import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.Transformation;

class IntAnimation extends Animation {

	int lastValue = 0;

	private int from;
	private int to;
	private boolean reverse;
	private OnProgressListener listener;

	public IntAnimation(int from, int to, boolean reverse, OnProgressListener listener) {
		this.from = from;
		this.to = to;
		this.reverse = reverse;
		this.listener = listener;
	}

	@Override
	public boolean getTransformation(long currentTime, Transformation outTransformation) {
		return super.getTransformation(currentTime, outTransformation);
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		float progress = interpolatedTime;
		Interpolator interpolator = getInterpolator();
		if (interpolator != null) {
			progress = interpolator.getInterpolation(interpolatedTime);
		}
		if (reverse) {
			progress = 1 - progress;
		}
		// From 0 to 41, progress 0.25 gives 10, or 30 when reversed. The cast truncates, so 41
		// appears only at full progress.
		int value = (int) (from + (to - from) * progress);
		// Unchanged values are skipped. Since lastValue starts at 0, a first value of 0 is never
		// reported.
		if (value == lastValue) {
			return;
		}
		lastValue = value;
		if (listener != null) {
			listener.onProgress(value);
		}
	}

	public static interface OnProgressListener {
		void onProgress(int value);
	}
}
