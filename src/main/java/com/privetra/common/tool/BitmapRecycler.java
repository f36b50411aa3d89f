package com.privetra.common.tool;

import android.graphics.Bitmap;

import com.privetra.common.image.BitmapUtils;

public class BitmapRecycler {

    public static void recycle(Bitmap bitmap) {
        BitmapUtils.recycleAll(bitmap);
    }
}
