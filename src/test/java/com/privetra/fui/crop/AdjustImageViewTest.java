package com.privetra.fui.crop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The adjust (perspective) crop: the corners start on the picture's corners, dragging one moves
 * it in picture pixels, and a crossed quadrilateral cannot be cropped.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AdjustImageViewTest {

    private AdjustImageView view(Bitmap image) {
        AdjustImageView view = new AdjustImageView(RuntimeEnvironment.getApplication(), null);
        view.layout(0, 0, 800, 600);
        view.setImageToCrop(image);
        return view;
    }

    private static void drag(AdjustImageView view, float fromX, float fromY, float toX, float toY) {
        long t = SystemClock.uptimeMillis();
        view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        view.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, toX, toY, 0));
        view.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, toY, 0));
    }

    @Test
    public void untouchedCornersCropTheWholePicture() {
        AdjustImageView view = view(Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888));
        assertTrue(view.canCrop());
        Bitmap result = view.getCroppedBitmap();
        assertEquals(400, result.getWidth());
        assertEquals(300, result.getHeight());
    }

    @Test
    public void draggedCornerNarrowsTheCrop() {
        // 400x300 shown at scale 2 fills the 800x600 view
        AdjustImageView view = view(Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888));
        drag(view, 0, 0, 200, 0);        // top-left to picture x 100
        drag(view, 0, 600, 200, 600);    // bottom-left to picture x 100
        assertTrue(view.canCrop());
        Bitmap result = view.getCroppedBitmap();
        assertEquals(300, result.getWidth());
        assertEquals(300, result.getHeight());
    }

    @Test
    public void crossedCornersCannotBeCropped() {
        AdjustImageView view = view(Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888));
        // the top-left corner pulled past the top-right one
        drag(view, 0, 0, 800, 300);
        drag(view, 800, 0, 0, 300);
        assertFalse(view.canCrop());
    }

    @Test
    public void nothingToCropWithoutAPicture() {
        AdjustImageView view = new AdjustImageView(RuntimeEnvironment.getApplication(), null);
        assertFalse(view.canCrop());
    }
}
