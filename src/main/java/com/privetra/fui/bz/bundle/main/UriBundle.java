/*
 * Holds a bitmap, the Uri it came from, its sample size and a boolean exposed through isFlagged,
 * all fixed in the constructor.
 */
package com.privetra.fui.bz.bundle.main;

import android.graphics.Bitmap;
import android.net.Uri;

public class UriBundle {

    private final Bitmap bitmap;

    private final Uri uri;

    private final int sampleSize;

    private final boolean flag;

    public UriBundle(Bitmap bitmap, Uri uri, int sampleSize, boolean flag) {
        this.bitmap = bitmap;
        this.uri = uri;
        this.sampleSize = sampleSize;
        this.flag = flag;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public Uri getUri() {
        return uri;
    }

    public int getSampleSize() {
        return sampleSize;
    }

    public boolean isFlagged() {
        return flag;
    }
}
