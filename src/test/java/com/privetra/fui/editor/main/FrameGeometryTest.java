package com.privetra.fui.editor.main;

import static org.junit.Assert.assertEquals;

import android.graphics.Rect;

import com.privetra.common.util2.ShadowIntegrityChecker;
import com.privetra.fui.border.main.frame.FrameFactory;
import com.privetra.fui.bz.main.border.CropGeometry;
import com.privetra.fui.utils.ShadowSecureConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The layout rects nest outward from the photo by matte, border and frame width. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowIntegrityChecker.class, ShadowSecureConfig.class})
public class FrameGeometryTest {

    @Test
    public void rectsNestAroundThePhoto() {
        ImageItem item = new ImageItem(0, null);
        item.frame = FrameFactory.createByType(1);
        item.photoRect().set(100, 100, 300, 200);
        CropGeometry.applyCropRects(item.frame, item.outerRect(), item.innerFrameRect(), item.matteRect(), item.photoRect(), 20, 4, 10);
        assertEquals(new Rect(90, 90, 310, 210), item.matteRect());
        assertEquals(new Rect(86, 86, 314, 214), item.innerFrameRect());
        assertEquals(new Rect(66, 66, 334, 234), item.frameRect());
    }
}
