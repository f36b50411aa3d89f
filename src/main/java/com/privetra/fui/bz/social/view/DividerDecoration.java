/*
 * Draws one-pixel lines under the visible children of a RecyclerView, inset by left and right
 * paddings given in dp. getItemOffsets reserves one pixel under every item. onDraw paints into
 * that gap for children from startPosition onward, skipping the last visible child.
 */
package com.privetra.fui.bz.social.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.privetra.common.util.DisplayUtil;
import com.privetra.fui.FuiApplication;
import com.privetra.fui.R;

public class DividerDecoration extends RecyclerView.ItemDecoration {
	private final int orientation = LinearLayoutManager.VERTICAL;
	private final Paint paint = new Paint();

	private final int leftPadding;
	private final int rightPadding;
	private int startPosition = 0;

	public DividerDecoration(int leftPadding, int rightPadding) {
		paint.setColor(FuiApplication.getInstance().getResources().getColor(R.color.button_divider));
		this.leftPadding = DisplayUtil.dpToPx(leftPadding);
		this.rightPadding = DisplayUtil.dpToPx(rightPadding);
	}

	public DividerDecoration() {
		this(70, 0);
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		super.getItemOffsets(outRect, view, parent, state);
		outRect.bottom = 1;
	}

	/**
	 * The value is an index among the currently attached children, not an adapter position,
	 * because onDraw passes it straight to getChildAt.
	 */
	public void setStartPosition(int startPosition) {
		this.startPosition = startPosition;
	}

	@Override
	public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
		int childCount = parent.getChildCount();
		int left = parent.getPaddingLeft() + leftPadding;
		int right = parent.getWidth() - parent.getPaddingRight() - rightPadding;

		// The bound childCount - 1 leaves the last visible child without a line; with three
		// children and startPosition 0, lines go under children 0 and 1.
		for (int i = startPosition; i < childCount - 1; i++) {
			View child = parent.getChildAt(i);
			int bottom = child.getBottom();
			int top = bottom + 1;

			c.drawRect(left, bottom, right, top, paint);
		}
	}
}
