package com.privetra.localoger;

public final class R {

  public static final class id {

    private id() {
    }

    public static final int track_ignore_tag = 2131297173;
  }
}
