/*
 * Holds six layer Paths plus one merged Path. getMergedPath appends layers 1 to 6 in order,
 * resetAll empties all seven, and offsetVertically moves all seven by the same y amount.
 */
package com.privetra.stamp.edit.entity;

import android.graphics.Path;

public class StampPaths {

  public Path mergedPath = new Path();
  public Path layer1 = new Path();
  public Path layer2 = new Path();
  public Path layer3 = new Path();
  public Path layer4 = new Path();
  public Path layer5 = new Path();
  public Path layer6 = new Path();

  /**
   * Each call appends all six layers again without clearing mergedPath. resetAll clears it.
   */
  public Path getMergedPath() {
    mergedPath.addPath(layer1);
    mergedPath.addPath(layer2);
    mergedPath.addPath(layer3);
    mergedPath.addPath(layer4);
    mergedPath.addPath(layer5);
    mergedPath.addPath(layer6);
    return mergedPath;
  }

  public void resetAll() {
    mergedPath.reset();
    layer1.reset();
    layer2.reset();
    layer3.reset();
    layer4.reset();
    layer5.reset();
    layer6.reset();
  }

  /**
   * The merged path moves too, which keeps layers already appended to it aligned with their
   * sources. A later getMergedPath appends the shifted layers again. A negative offset moves the
   * paths up.
   */
  public void offsetVertically(int shadowOffset) {
    mergedPath.offset(0, shadowOffset);
    layer1.offset(0, shadowOffset);
    layer2.offset(0, shadowOffset);
    layer3.offset(0, shadowOffset);
    layer4.offset(0, shadowOffset);
    layer5.offset(0, shadowOffset);
    layer6.offset(0, shadowOffset);
  }
}
