/*
 * One picker entry: a thumbnail drawable id and its yang and yin vectors, fixed at construction
 * and possibly null, plus the mutable isVIP and isSelected flags. Because it is Serializable, any
 * Vector it holds must also be serializable when the entry is written.
 */
package com.privetra.stamp.edit.entity;

import com.sdsmdg.harjot.vectormaster.joey.Vector;

import java.io.Serializable;

public class ArtStamp implements Serializable {

  private final int thumb;
  private final Vector yangVector;
  private final Vector yinVector;
  public boolean isVIP;
  public boolean isSelected;

  public ArtStamp(int thumb, Vector yangVector, Vector yinVector) {
    this.thumb = thumb;
    this.yangVector = yangVector;
    this.yinVector = yinVector;
  }

  public int getThumb() {
    return thumb;
  }

  public Vector getYangVector() {
    return yangVector;
  }

  public Vector getYinVector() {
    return yinVector;
  }
}
