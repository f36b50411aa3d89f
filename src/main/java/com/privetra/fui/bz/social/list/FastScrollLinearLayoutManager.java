/*
 * LinearLayoutManager whose smoothScrollToPosition builds a fresh LinearSmoothScroller on every
 * call, gives it the requested position and starts it. The scroller asks this manager for the
 * scroll direction and sets its own per-pixel speed.
 */
package com.privetra.fui.bz.social.list;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

public class FastScrollLinearLayoutManager extends LinearLayoutManager {
	public FastScrollLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
		super(context, orientation, reverseLayout);
	}
	
	public FastScrollLinearLayoutManager(final Context context, final AttributeSet attrs, final int defStyleAttr, final int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}
	
	@Override
	public void smoothScrollToPosition(final RecyclerView recyclerView, final RecyclerView.State state, final int position) {
		LinearSmoothScroller smoothScroller = new LinearSmoothScroller(recyclerView.getContext()) {
			@Override
			public PointF computeScrollVectorForPosition(final int targetPosition) {
				// Direction comes from this manager, so orientation and reverseLayout are honored.
				return FastScrollLinearLayoutManager.this.computeScrollVectorForPosition(targetPosition);
			}
			
			@Override
			protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
				// 25 ms per inch: at 480 dpi that is about 0.052 ms per pixel, so 1000 pixels take
				// roughly 52 ms.
				return 25f / displayMetrics.densityDpi;
			}
			
			@Override
			protected int calculateTimeForScrolling(int dx) {
				// Keeps the base duration, which follows from the speed above.
				final int superResult = super.calculateTimeForScrolling(dx);
				return superResult;
			}
		};
		
		smoothScroller.setTargetPosition(position);
		startSmoothScroll(smoothScroller);
	}
}
