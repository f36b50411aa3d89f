/*
 * Host-side contract the filter presenter queries for readiness, photo bounds, source bitmap,
 * overlay root and shape mode, and through which it returns the filtered bitmap and value list.
 */
package com.privetra.fui.biz.process;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.ViewGroup;

import java.util.List;

public interface FilterCallback {

    boolean isReady();

    Rect getPhotoRect();

    Bitmap getOriginImage();

    ViewGroup getFilterCoverRoot();

    int getBitmapShape();

    void setResultBitmap(Bitmap bitmap);

    void setResultValues(List<Double> values);
}
