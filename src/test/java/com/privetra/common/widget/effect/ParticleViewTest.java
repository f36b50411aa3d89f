package com.privetra.common.widget.effect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.privetra.common.widget.effect.particle.DriftParticle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

/** The delete effect of the gallery: the image shakes, shrinks away and bursts into particles. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ParticleViewTest {

    @Test
    public void deletedImageVanishesIntoParticles() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View image = new View(activity);
        image.setBackgroundColor(Color.BLUE);
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(image, new FrameLayout.LayoutParams(340, 340));
        image.measure(View.MeasureSpec.makeMeasureSpec(340, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(340, View.MeasureSpec.EXACTLY));
        image.layout(0, 0, 340, 340);

        ParticleView particles = ParticleView.attachToActivity(activity);
        ParticleAnimator animator = particles.animateView(image, new DriftParticle());
        assertNotNull(animator);
        assertTrue(animator.isStarted());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(0f, image.getAlpha(), 0f);
        assertEquals(0f, image.getScaleX(), 0f);
        assertTrue(!animator.isRunning());
    }
}
