/*
 * Pairs a bitmap with its file, both fixed at construction, and carries a SavingStampX that stays
 * null until setSavedStamp is called.
 */
package com.privetra.stamp.edit.entity;

import android.graphics.Bitmap;

import com.privetra.saving.SavingStampX;

import java.io.File;

public class StampRecord {

  private final Bitmap bitmap;
  private final File file;

  private SavingStampX savedStamp;

  public StampRecord(Bitmap bitmap, File file) {
    this.bitmap = bitmap;
    this.file = file;
  }

  public Bitmap getBitmap() {
    return bitmap;
  }

  public File getFile() {
    return file;
  }

  public SavingStampX getSavedStamp() {
    return savedStamp;
  }

  public void setSavedStamp(SavingStampX savedStamp) {
    this.savedStamp = savedStamp;
  }
}
