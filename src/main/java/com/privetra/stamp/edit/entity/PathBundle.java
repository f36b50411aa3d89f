/*
 * Extends Path to record every point passed to moveTo, lineTo and quadTo in two parallel lists of
 * absolute coordinates, so the path can be written as text and rebuilt. quadTo stores its control
 * point and then its end point, which is the order restorePath reads them back. reset clears the
 * lists with the path, and isEmpty checks only the lists.
 */
package com.privetra.stamp.edit.entity;

import android.graphics.Path;

import java.util.ArrayList;

public class PathBundle extends Path {

  private ArrayList<Float> absolutelyX = new ArrayList<>();
  private ArrayList<Float> absolutelyY = new ArrayList<>();

  public PathBundle() {
  }

  /**
   * The copy gets its own point lists, so later points added to either bundle do not show up in
   * the other.
   */
  public PathBundle(PathBundle src) {
    super(src);
    absolutelyX = new ArrayList<>(src.absolutelyX);
    absolutelyY = new ArrayList<>(src.absolutelyY);
  }

  /**
   * Subtracts ofX from each recorded x and joins the results with commas, e.g. points 12 and 15
   * with ofX 10 give "2.0,5.0".
   */
  public CharSequence getRelativeXs(float ofX) {
    StringBuilder xBuilder = new StringBuilder();
    for (Float x1 : absolutelyX) {
      xBuilder.append(x1 - ofX);
      xBuilder.append(",");
    }
    return xBuilder.subSequence(0, xBuilder.lastIndexOf(","));
  }

  public CharSequence getRelativeYs(float ofY) {
    StringBuilder yBuilder = new StringBuilder();
    for (Float y : absolutelyY) {
      yBuilder.append(y - ofY);
      yBuilder.append(",");
    }
    return yBuilder.subSequence(0, yBuilder.lastIndexOf(","));
  }

  private void addPoint(float x, float y) {
    absolutelyX.add(x);
    absolutelyY.add(y);
  }

  @Override
  public void lineTo(float x, float y) {
    super.lineTo(x, y);
    addPoint(x, y);
  }

  @Override
  public void quadTo(float x1, float y1, float x2, float y2) {
    super.quadTo(x1, y1, x2, y2);

    addPoint(x1, y1);
    addPoint(x2, y2);
  }

  @Override
  public void moveTo(float x, float y) {
    super.moveTo(x, y);
    addPoint(x, y);
  }

  @Override
  public void reset() {
    super.reset();
    absolutelyX.clear();
    absolutelyY.clear();
  }

  @Override
  public boolean isEmpty() {
    return absolutelyX.isEmpty() && absolutelyY.isEmpty();
  }

  @Override
  public String toString() {
    return "PathBundle{" +
        "absolutelyX=" + absolutelyX +
        ", absolutelyY=" + absolutelyY +
        '}';
  }
}
