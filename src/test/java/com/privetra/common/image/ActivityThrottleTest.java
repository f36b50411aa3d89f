package com.privetra.common.image;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ActivityThrottleTest {

    @Test
    public void aSecondCallWithinTheIntervalIsRapidAndStartsOver() {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        ActivityThrottle throttle = ActivityThrottle.getInstance();
        assertFalse(throttle.isRapidClick(activity));
        assertTrue(throttle.isRapidClick(activity));
        assertFalse(throttle.isRapidClick(activity));
    }

    @Test
    public void anotherActivityIsCountedApart() {
        Activity first = Robolectric.buildActivity(Activity.class).get();
        Activity second = Robolectric.buildActivity(Activity.class).get();
        ActivityThrottle throttle = ActivityThrottle.getInstance();
        assertFalse(throttle.isRapidClick(first));
        assertFalse(throttle.isRapidClick(second));
        assertFalse(throttle.isRapidClick(null));
    }
}
