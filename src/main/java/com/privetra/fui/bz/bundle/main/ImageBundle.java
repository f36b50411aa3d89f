/*
 * Carries a bitmap together with its file and the sample size it was decoded at. It also holds a
 * position pair, which is the only mutable part and stays null until setPosition is called.
 */
package com.privetra.fui.bz.bundle.main;

import android.graphics.Bitmap;
import android.util.Pair;

import com.privetra.stamp.edit.entity.StampRecord;

import java.io.File;

public class ImageBundle {

    private final Bitmap bitmap;

    private final File file;

    private final int sampleSize;

    private Pair<Double, Double> position;

    /**
     * Takes the bitmap and file from the stamp record and treats the bitmap as sampled at 1.
     */
    public ImageBundle(StampRecord record) {
        bitmap = record.getBitmap();
        file = record.getFile();
        sampleSize = 1;
    }

    public ImageBundle(Bitmap bitmap, File file) {
        this(bitmap, file, 1);
    }

    public ImageBundle(Bitmap bitmap, File file, int sampleSize) {
        this.bitmap = bitmap;
        this.file = file;
        this.sampleSize = sampleSize;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public File getFile() {
        return file;
    }

    public int getSampleSize() {
        return sampleSize;
    }

    public Pair<Double, Double> getPosition() {
        return position;
    }

    public void setPosition(Pair<Double, Double> position) {
        this.position = position;
    }
}
