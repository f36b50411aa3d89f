package com.privetra.stamp.curve;

import static org.junit.Assert.assertEquals;

import android.graphics.Path;
import android.graphics.RectF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The seal's ring: a circle at rest, stretched upwards while pressing, a circle again at the end. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RingPathBuilderTest {

    @Test
    public void ringStartsAsCircleStretchesAndComesBack() {
        CurveGeometry geometry = new CurveGeometry();
        Path path = new Path();

        assertEquals(-1, RingPathBuilder.buildRing(path, geometry, 0f, 100f, 200, 200));
        assertEquals(200f, geometry.width(), 0.01f);
        assertEquals(200f, geometry.height(), 0.01f);

        // Stage two holds the top two radii above the centre and squeezes the sides by 11%.
        assertEquals(2, RingPathBuilder.buildRing(path, geometry, 0.3f, 100f, 200, 200));
        assertEquals(0f, geometry.handleB.y, 0.01f);
        assertEquals(178f, geometry.width(), 0.01f);

        path = new Path();
        RingPathBuilder.buildRing(path, geometry, 1f, 100f, 200, 200);
        assertEquals(200f, geometry.width(), 0.5f);
        RectF bounds = new RectF();
        path.computeBounds(bounds, true);
        assertEquals(100f, bounds.left, 0.5f);
        assertEquals(300f, bounds.right, 0.5f);
    }
}
