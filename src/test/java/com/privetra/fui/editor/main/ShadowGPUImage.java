package com.privetra.fui.editor.main;

import android.graphics.Bitmap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowViewGroup;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

/** Test-only: the host JVM has no EGL, so GPUImage's off-screen render hands back a copy of its input. */
@Implements(GPUImage.class)
public class ShadowGPUImage {
    @Implementation
    protected Bitmap getBitmapWithFilterApplied(Bitmap bitmap, boolean recycle) {
        return bitmap.copy(Bitmap.Config.ARGB_8888, true);
    }

    /** GPUImageView's capture waits for its GL thread, which the host has none of; it hands back that same render of its image. */
    @Implements(GPUImageView.class)
    public static class OfView extends ShadowViewGroup {
        @RealObject
        private GPUImageView real;

        @Implementation
        protected Bitmap capture() {
            return real.getGPUImage().getBitmapWithFilterApplied();
        }
    }
}
