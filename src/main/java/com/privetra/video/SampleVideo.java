package com.privetra.video;

/**
 * A bundled song offered as the sound of a slideshow: its raw resource, the title on its tab and
 * its place in the list.
 */
public class SampleVideo {
  public final int audioResId;
  public final String title;
  public final int id;

  public SampleVideo(int audioResId, String title, int id) {
    this.audioResId = audioResId;
    this.title = title;
    this.id = id;
  }
}
