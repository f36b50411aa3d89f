/*
 * Drag-only touch callback for a RecyclerView: rows can be dragged left, right, up or down and
 * swiping is off. Each time a dragged row passes over another, the pair of adapter positions goes
 * to the OnSwapListener, which must apply the move to its data.
 */
package com.privetra.fui.bz.resmanage.adapter;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

class ItemSwapCallback extends ItemTouchHelper.Callback {

    private final OnSwapListener adapter;

    ItemSwapCallback(OnSwapListener adapter) {
        this.adapter = adapter;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // All four directions are allowed because the adapter using this lays rows out in a grid,
        // where a neighbour can sit beside a row as well as above or below it.
        int dragFlags = ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT | ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        int swipeFlags = 0;
        return makeMovementFlags(dragFlags, swipeFlags);

    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView
            .ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        // Returning true tells ItemTouchHelper the move took effect, so the next move in the same
        // drag starts from the target position.
        adapter.onSwap(viewHolder.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }

    @Override
    public boolean isLongPressDragEnabled() {
        // With long press off, a drag begins only when code calls startDrag.
        return false;
    }

    @Override
    public boolean canDropOver(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        return true;
    }

    interface OnSwapListener {
        void onSwap(int fromPosition, int toPosition);
    }
}
