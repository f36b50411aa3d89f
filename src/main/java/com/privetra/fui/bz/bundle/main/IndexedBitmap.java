/*
 * Pairs a bitmap with an int index in public, mutable fields.
 */
package com.privetra.fui.bz.bundle.main;

import android.graphics.Bitmap;

public class IndexedBitmap {

    public int index;

    public Bitmap bitmap;

    public IndexedBitmap(int index, Bitmap bitmap) {
        this.index = index;
        this.bitmap = bitmap;
    }
}
