package com.privetra.fui.crop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.RectF;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * Crop geometry: the rotated image is fitted into the view, crop rects (in rotated image space)
 * map through getUnrotatedMatrix, bitmap pixels through getImageViewMatrix.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CropImageLoaderTest {

    private CropImageLoader laidOut(int w, int h) {
        CropImageLoader view = new CropImageLoader(RuntimeEnvironment.getApplication(), null);
        view.layout(0, 0, w, h);
        return view;
    }

    @Test
    public void unrotatedImageIsFittedAndCentred() {
        CropImageLoader view = laidOut(1000, 800);
        boolean[] loaded = {false};
        view.load(new RotatedBitmap(Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888), null), true,
                () -> loaded[0] = true);

        assertTrue(loaded[0]);
        // scale min(1000/400, 800/200, 3) = 2.5: 1000x500, centred vertically
        assertEquals(0f, view.getTransX(), 0.01f);
        assertEquals(150f, view.getTransY(), 0.01f);
        assertEquals(1000f, view.getImageW(), 0.01f);
        assertEquals(500f, view.getImageH(), 0.01f);
        assertEquals(1f, view.getScale(), 0.001f);
    }

    @Test
    public void rotationSwapsTheFittedSizeAndTurnsBitmapPixels() {
        CropImageLoader view = laidOut(1000, 800);
        view.load(new RotatedBitmap(Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888), 90, null), true, null);

        // displayed 200x400, scale min(5 -> 3, 2) = 2: 400x800 at x 300
        assertEquals(90, view.getDisplayRotation());
        assertEquals(300f, view.getTransX(), 0.01f);
        assertEquals(400f, view.getImageW(), 0.01f);
        assertEquals(800f, view.getImageH(), 0.01f);

        // A crop rect in rotated space maps without turning
        RectF crop = new RectF(0, 0, 100, 100);
        view.getUnrotatedMatrix().mapRect(crop);
        assertEquals(new RectF(300, 0, 500, 200), crop);

        // The bitmap's top-left pixel ends up at the displayed top-right corner
        float[] corner = {0, 0};
        view.getImageViewMatrix().mapPoints(corner);
        assertEquals(700f, corner[0], 0.01f);
        assertEquals(0f, corner[1], 0.01f);
    }

    @Test
    public void loadBeforeLayoutWaitsForTheSize() {
        CropImageLoader view = new CropImageLoader(RuntimeEnvironment.getApplication(), null);
        boolean[] loaded = {false};
        view.load(new RotatedBitmap(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888), null), true,
                () -> loaded[0] = true);
        assertFalse(loaded[0]);

        view.layout(0, 0, 300, 300);
        assertTrue(loaded[0]);
        assertEquals(300f, view.getImageW(), 0.01f);
    }

    @Test
    public void zoomAndPanStayInTheSuppMatrixAndResetScaleDropsThem() {
        CropImageLoader view = laidOut(1000, 800);
        view.load(new RotatedBitmap(Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888), null), true, null);

        view.zoomTo(2f, 500, 400);
        assertEquals(2f, view.getScale(), 0.001f);
        assertEquals(2000f, view.getImageW(), 0.01f);
        // zoomed about the view centre: the image still covers it
        assertTrue(view.getTransX() <= 0 && view.getTransX() + view.getImageW() >= 1000);

        view.resetScale();
        assertEquals(1f, view.getScale(), 0.001f);
        assertEquals(0f, view.getTransX(), 0.01f);
    }

    @Test
    public void replacedBitmapGoesToTheReleaserButTheShownOneDoesNot() {
        CropImageLoader view = laidOut(500, 500);
        List<Bitmap> released = new ArrayList<>();
        view.setReleaser(released::add);
        Bitmap first = Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888);
        RotatedBitmap source = new RotatedBitmap(first, null);
        view.load(source, true, null);
        source.setRotation(90);
        view.load(source, true, null);
        assertTrue(released.isEmpty());

        view.load(new RotatedBitmap(Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888), null), true, null);
        assertEquals(1, released.size());
        assertTrue(released.get(0) == first);

        view.clearImage();
        assertEquals(2, released.size());
        assertEquals(0f, view.getImageW(), 0.01f);
    }
}
