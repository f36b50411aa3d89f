package com.privetra.common.widget.toggle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The dialog and signature toggles act only on a finished slide: RIGHT for on, LEFT for off.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FaceOffToggleButtonTest {

    @Test
    public void slideEndsOnTheNewSide() {
        FaceOffToggleButton button = new FaceOffToggleButton(RuntimeEnvironment.getApplication());
        List<ColorInterpolator.SlideDirection> directions = new ArrayList<>();
        button.setOnStateChangeListener((percent, direction, view) -> directions.add(direction));

        button.toggle();
        assertTrue(button.isChecked());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(ColorInterpolator.SlideDirection.RIGHT, directions.get(directions.size() - 1));
        assertTrue(directions.subList(0, directions.size() - 1).stream()
                .allMatch(d -> d == ColorInterpolator.SlideDirection.LEFT_TO_RIGHT));

        directions.clear();
        button.setChecked(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(directions.isEmpty());

        button.toggle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(button.isChecked());
        assertEquals(ColorInterpolator.SlideDirection.LEFT, directions.get(directions.size() - 1));
    }
}
