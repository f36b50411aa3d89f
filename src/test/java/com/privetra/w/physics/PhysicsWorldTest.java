package com.privetra.w.physics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A picker dropped into the physics layout falls, bounces and comes to rest on the floor. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PhysicsWorldTest {

    @Test
    public void childFallsAndRestsOnTheFloor() {
        Application app = RuntimeEnvironment.getApplication();
        PhysicsLayout layout = new PhysicsLayout(app).withGravity(23).withFriction(0.19f);
        layout.setRestitution(0.6f);
        View child = new View(app);
        layout.addView(child, new FrameLayout.LayoutParams(40, 40));
        layout.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        layout.layout(0, 0, 400, 800);

        PhysicsWorld world = new PhysicsWorld(layout);
        world.step(1f / 60f);
        float afterOneFrame = child.getTranslationY();
        assertTrue(afterOneFrame > 0);
        for (int i = 0; i < 60 * 20; i++) {
            world.step(1f / 60f);
        }
        // The child's bottom sits on the layout's bottom edge.
        assertEquals(800f, child.getTop() + child.getTranslationY() + 40, 1f);
    }
}
