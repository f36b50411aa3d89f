package com.privetra.days.list;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.g;

/**
 * Forwards every move to the listener without a null check, so the constructor must receive a
 * non-null listener.
 */
class ItemMoveCallback extends g.a_2 {
  private final OnItemMoveListener listener;

  ItemMoveCallback(OnItemMoveListener listener) {
    this.listener = listener;
  }

  @Override
  public boolean a() {
    return true;
  }

  @Override
  public int a(RecyclerView recyclerView, RecyclerView.x viewHolder) {
    // drag in all four directions, no swipe
    return b(15, 0);
  }

  @Override
  public boolean a(
      RecyclerView recyclerView, RecyclerView.x current, RecyclerView.x target) {
    return true;
  }

  @Override
  public boolean b(RecyclerView recyclerView, RecyclerView.x source, RecyclerView.x target) {
    // Both positions are read before the listener runs, so the listener sees the pair as it was
    // before the move.
    listener.onItemMove(source.e(), target.e());
    return true;
  }

  @Override
  public void a(RecyclerView.x viewHolder, int i) {}

  interface OnItemMoveListener {
    void onItemMove(int fromPosition, int toPosition);
  }
}
