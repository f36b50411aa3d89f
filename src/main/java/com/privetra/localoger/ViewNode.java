/*
 * Carries a view, its dotted hit path and a hit count while ViewTracker walks a touch down through
 * the view hierarchy.
 */
package com.privetra.localoger;

import android.view.View;

public class ViewNode {
  public View view;
  String path;
  int hitIndex = Integer.MIN_VALUE;
  int hitCount = 0;

  public ViewNode(View v, String path) {
    view = v;
    this.path = path;
  }

  @Override
  public String toString() {
    return ViewTracker.describeView(view);
  }
}
