/*
 * Maps the first or last child that overlaps a RecyclerView's padded visible area to an adapter
 * position. The layout manager is captured once in the constructor, so a helper must be recreated
 * after the recycler view gets a different one. findOneVisibleChild walks child indices in either
 * direction and chooses the vertical or horizontal axis from canScrollVertically on each call.
 */
package com.privetra.fui.bz.social.list.base;

import android.view.View;

import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Finds the first or last visible child of a RecyclerView.
 */
class VisibleItemHelper {
	final RecyclerView            recyclerView;
	final RecyclerView.LayoutManager layoutManager;
	
	VisibleItemHelper(RecyclerView recyclerView) {
		this.recyclerView = recyclerView;
		this.layoutManager = recyclerView.getLayoutManager();
	}
	
	static VisibleItemHelper create(RecyclerView recyclerView) {
		if (recyclerView == null) throw new NullPointerException("Recycler View is null");
		return new VisibleItemHelper(recyclerView);
	}
	
	/**
	 * Returns the position of the first visible child, or <code>NO_POSITION</code> if there
	 * aren't any visible items.
	 */
	public int findFirstVisibleItemPosition() {
		// Scans indices from 0 up to the child count; with completelyVisible false, the first
		// overlapping child is returned.
		final View child = findOneVisibleChild(0, layoutManager.getChildCount(), false,
				true);
		return child == null ? RecyclerView.NO_POSITION : recyclerView.getChildAdapterPosition(child);
	}
	
	/**
	 * Returns the position of the last visible child, or <code>NO_POSITION</code> if there
	 * aren't any visible items.
	 */
	public int findLastVisibleItemPosition() {
		// Scans from the last child down to index 0; with no children both bounds are -1, so the
		// loop is skipped and NO_POSITION results.
		final View child = findOneVisibleChild(layoutManager.getChildCount() - 1,
				-1, false, true);
		return child == null ? RecyclerView.NO_POSITION : recyclerView.getChildAdapterPosition(child);
	}
	
	private View findOneVisibleChild(int fromIndex, int toIndex, boolean completelyVisible,
			boolean acceptPartiallyVisible) {
		OrientationHelper helper;
		if (layoutManager.canScrollVertically()) {
			helper = OrientationHelper.createVerticalHelper(layoutManager);
		} else {
			helper = OrientationHelper.createHorizontalHelper(layoutManager);
		}
		
		final int start = helper.getStartAfterPadding();
		final int end = helper.getEndAfterPadding();
		// Sets the step direction: going from 4 toward -1 visits 4, 3, 2, 1, 0.
		final int next = toIndex > fromIndex ? 1 : -1;
		View partiallyVisible = null;
		for (int i = fromIndex; i != toIndex; i += next) {
			final View child = layoutManager.getChildAt(i);
			final int childStart = helper.getDecoratedStart(child);
			final int childEnd = helper.getDecoratedEnd(child);
			// Overlap test on decorated bounds: with start 0 and end 1000, a child at 950 to 1200
			// counts, while one at 1000 to 1200 does not.
			if (childStart < end && childEnd > start) {
				// Fully contained children win here, with the first partial one kept as a
				// fallback; the two public finders pass false and skip this branch.
				if (completelyVisible) {
					if (childStart >= start && childEnd <= end) {
						return child;
					} else if (acceptPartiallyVisible && partiallyVisible == null) {
						partiallyVisible = child;
					}
				} else {
					return child;
				}
			}
		}
		return partiallyVisible;
	}
}
