package com.privetra.common.widget.transition;

import android.view.View;
import android.view.ViewGroup;

import com.privetra.common.widget.transition.snapshot.SnapshotView;

public class TransitionHolder implements Transitional {

	private View sourceView;

	private View transitionView; // 用于执行动画的view

	int[] origin = new int[2];

	int[] offset = null;

	int translateX = 0;

	int translateY = 0;

	boolean ready = false;

	TransitionHolder parentHolder;

	TransitionHook hook;

	PrepareListener hookFactory;

	public TransitionHolder(View sourceView) {
		this.sourceView = sourceView;
		transitionView = new SnapshotView(this.sourceView.getContext());
		((SnapshotView) transitionView).setSourceView(sourceView);
		sourceView.getLocationInWindow(origin);
	}

	@Override
	public void update(long timeCost, float progress) {
		if (transitionView instanceof Transitional) {
			((Transitional) transitionView).update(timeCost, progress);
		}
		invalidateView();
	}

	void invalidateView() {
		transitionView.invalidate();
	}

	@Override
	public void start() {
		if (transitionView instanceof Transitional) {
			((Transitional) transitionView).start();
		}
	}

	@Override
	public void stop(boolean shadow) {
		if (transitionView instanceof Transitional) {
			((Transitional) transitionView).stop(shadow);
		}
	}

	public TransitionHolder replaceView(Transitional transitional) {
		return replaceViewWithParams(transitional, null);
	}

	public TransitionHolder replaceViewWithParams(Transitional transitional, ViewGroup.LayoutParams lp) {
		if (!(transitional instanceof View)) {
			throw new IllegalArgumentException("transView 必须是View");
		}
		if (transitionView.getParent() != null) {
			ViewGroup parent = (ViewGroup) transitionView.getParent();
			parent.removeView(transitionView);
			transitionView = (View) transitional;
			if (lp != null) {
				// Only width and height are copied from lp, so a MATCH_PARENT width stays
				// MATCH_PARENT but margins or other fields are lost.
				parent.addView(transitionView, new ViewGroup.LayoutParams(lp.width, lp.height));
			} else {
				// Without lp the replacement takes the source's measured size, which is 0 by 0 if
				// the source has not been measured yet.
				int width = sourceView.getMeasuredWidth();
				int height =sourceView.getMeasuredHeight();
				parent.addView(transitionView, new ViewGroup.LayoutParams(width, height));
			}
			// The new view has no translation, so the stored offset is reapplied to put it back
			// over the source.
			if (offset != null) {
				updateOffset(offset);
			}
		}
		return this;
	}

	public View getSourceView() {
		return sourceView;
	}

	public View getTransitionView() {
		return transitionView;
	}

	void updateOffset(int[] offset) {
		this.offset = offset;

		// Only the y offset is subtracted: origin (0, 300) with offset (0, 75) gives translation
		// (0, 225).
		this.translateX = origin[0];
		this.translateY = origin[1] - offset[1];

		transitionView.setTranslationX(translateX);
		transitionView.setTranslationY(translateY);
	}

	void startSnapshot() {
		if (transitionView instanceof SnapshotView) {
			((SnapshotView) transitionView).start();
		}
	}

	void setVisibility(int i) {
		transitionView.setVisibility(i);
	}

	void syncScroll() {
		if (getSourceView() != null) {
			getSourceView().getLocationInWindow(origin);
			transitionView.setScrollX(getSourceView().getScrollX());
			transitionView.setScrollY(getSourceView().getScrollY());
		}
		if (offset != null) {
			updateOffset(offset);
		}
	}

	public TransitionHolder setBackgroundColor(int color) {
		if (transitionView instanceof SnapshotView) {
			((SnapshotView) transitionView).setBgColor(color);
		}
		return this;
	}

	public void setHook(TransitionHook hook) {
		this.hook = hook;
	}

	public TransitionHolder getParent() {
		return parentHolder;
	}

	/**
	 * The transition runs over this view: it gets its own holder, which the factory is given when
	 * the run starts so it can set a hook in place of the holder's snapshot.
	 */
	public void setHookFactory(View view, PrepareListener factory) {
		this.parentHolder = new TransitionHolder(view);
		this.hookFactory = factory;
	}
}
