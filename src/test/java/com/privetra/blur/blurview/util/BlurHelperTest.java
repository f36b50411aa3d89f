package com.privetra.blur.blurview.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The blur softens a hard black/white edge into greys and leaves the source as it was.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BlurHelperTest {

    @Test
    public void blurSoftensEdgeAndKeepsSource() {
        Bitmap source = Bitmap.createBitmap(40, 10, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 40; x++) {
            for (int y = 0; y < 10; y++) {
                source.setPixel(x, y, x < 20 ? Color.BLACK : Color.WHITE);
            }
        }
        Bitmap out = BlurHelper.blur(source, 20);

        assertNotSame(source, out);
        int edge = Color.red(out.getPixel(19, 5));
        assertTrue("edge pixel should turn grey: " + edge, edge > 40 && edge < 215);
        assertEquals(Color.BLACK, out.getPixel(0, 5));
        assertEquals(Color.BLACK, source.getPixel(19, 5));
    }
}
