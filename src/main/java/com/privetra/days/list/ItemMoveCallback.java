/*
 * Lets a user reorder RecyclerView items by dragging them. ItemTouchHelper asks this callback
 * which moves are allowed, and a long press starts a drag. Each time the dragged holder passes
 * over another one, the positions of both are forwarded to OnItemMoveListener, which must reorder
 * the data itself.
 */
package com.privetra.days.list;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.ItemTouchHelper;

class ItemMoveCallback extends ItemTouchHelper.Callback {
  private final OnItemMoveListener listener;

  ItemMoveCallback(OnItemMoveListener listener) {
    this.listener = listener;
  }

  @Override
  public boolean isLongPressDragEnabled() {
    return true;
  }

  @Override
  public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
    // drag in all four directions, no swipe
    return makeMovementFlags(15, 0);
  }

  @Override
  public boolean canDropOver(
      RecyclerView recyclerView, RecyclerView.ViewHolder current, RecyclerView.ViewHolder target) {
    // Any holder is accepted as a drop target.
    return true;
  }

  @Override
  public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
    // Returning true tells ItemTouchHelper the move took place, so the listener has to update the
    // adapter to match these positions.
    listener.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
    return true;
  }

  @Override
  public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {}

  /**
   * Implemented by the owner of the list data; it receives adapter positions from and to for every
   * step of a drag.
   */
  interface OnItemMoveListener {
    void onItemMove(int fromPosition, int toPosition);
  }
}
