package com.privetra.fui.bz.social.list.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;

import com.privetra.fui.bz.social.list.base.UltimateRecyclerView;

/**
 * The refreshable list the social models build on: UltimateRecyclerView under the names the
 * models call, plus visibility and page hooks.
 */
public class RefreshListLayout extends UltimateRecyclerView {

	public interface Callback extends UltimateRecyclerView.LoadMoreListener {
	}

	public RefreshListLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Ends the refresh spinner and the load-more footer. */
	public void stopLoading() {
		finishLoading();
	}

	public void setLoading(boolean loading) {
		setLoadingState(loading);
	}

	public void setLoadMoreEnabled(boolean enabled) {
		setLoadingState(enabled);
	}

	/** A vertical list; the models set their cursor state before this. */
	protected void initParam() {
		setLinearLayout();
	}

	protected void initLayout() {
		setLinearLayout();
	}

	@Override
	protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		if (changedView == this) {
			onVisibilityChanged(visibility == VISIBLE);
		}
	}

	/** Called when this list is shown or hidden. */
	public void onVisibilityChanged(boolean visible) {
	}

	/** Called with the current and total page of a paged list. */
	public void onPageChanged(int current, int total) {
	}
}
