package com.privetra.fui.pickers.imagepicker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.privetra.fui.R;

/**
 * The picker grid. After a long press (setDragSelectActive) a drag over the cells selects the
 * range from the pressed cell to the one under the finger, through SelectableAdapter.selectRange.
 */
public class DragSelectRecyclerView extends RecyclerView {
    private int maxSelectCount = 9;
    private boolean evictOldest;
    private boolean dragSelectActive;
    private int initialSelection = NO_POSITION;
    private int lastDraggedIndex = NO_POSITION;
    private int maxReached = NO_POSITION;

    public DragSelectRecyclerView(Context context) {
        super(context);
    }

    public DragSelectRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getMaxSelectCount() {
        return maxSelectCount;
    }

    /**
     * Takes effect for adapters made afterwards.
     */
    public void setMaxSelectCount(int maxSelectCount) {
        this.maxSelectCount = maxSelectCount;
    }

    public boolean isEvictOldest() {
        return evictOldest;
    }

    public int getColumnCount() {
        return getResources().getInteger(R.integer.lib_imagepicker_grid_column);
    }

    /**
     * Starts (or stops) a drag selection at the given position, selecting that position.
     */
    public void setDragSelectActive(boolean active, int initialSelection) {
        Adapter<?> adapter = getAdapter();
        if (active && (dragSelectActive || !(adapter instanceof SelectableAdapter))) return;
        dragSelectActive = active;
        if (!active) {
            this.initialSelection = NO_POSITION;
            return;
        }
        SelectableAdapter<?> selectable = (SelectableAdapter<?>) adapter;
        selectable.setSelectMode(true);
        selectable.setItemSelected(initialSelection, true);
        this.initialSelection = initialSelection;
        lastDraggedIndex = initialSelection;
        maxReached = initialSelection;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        if (!dragSelectActive || !(getAdapter() instanceof SelectableAdapter)) {
            return super.dispatchTouchEvent(e);
        }
        int action = e.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            setDragSelectActive(false, NO_POSITION);
            return true;
        }
        if (action == MotionEvent.ACTION_MOVE) {
            int position = positionAt(e.getX(), e.getY());
            if (position != NO_POSITION && position != lastDraggedIndex) {
                int previous = lastDraggedIndex;
                lastDraggedIndex = position;
                maxReached = Math.max(maxReached, position);
                int bound = previous > initialSelection ? previous + 1 : initialSelection;
                ((SelectableAdapter<?>) getAdapter()).selectRange(initialSelection, position, previous, bound);
            }
        }
        return true;
    }

    private int positionAt(float x, float y) {
        View child = findChildViewUnder(x, y);
        return child == null ? NO_POSITION : getChildAdapterPosition(child);
    }
}
