package com.privetra.common.image;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ClickThrottleTest {

    @Test
    public void theThirdClickWithinTheIntervalIsRapidAndCountingRestarts() {
        ClickThrottle throttle = ClickThrottle.getInstance();
        int id = 0x7f0a1001;
        assertFalse(throttle.isRapidClick(id, 1, TimeUnit.HOURS));
        assertFalse(throttle.isRapidClick(id, 1, TimeUnit.HOURS));
        assertTrue(throttle.isRapidClick(id, 1, TimeUnit.HOURS));
        assertFalse(throttle.isRapidClick(id, 1, TimeUnit.HOURS));
    }

    @Test
    public void eachViewIdIsCountedApart() {
        ClickThrottle throttle = ClickThrottle.getInstance();
        assertFalse(throttle.isRapidClick(0x7f0a1002, 1, TimeUnit.HOURS));
        assertFalse(throttle.isRapidClick(0x7f0a1003, 1, TimeUnit.HOURS));
        assertFalse(throttle.isRapidClick(0x7f0a1002, 1, TimeUnit.HOURS));
        assertFalse(throttle.isRapidClick(0x7f0a1003, 1, TimeUnit.HOURS));
        assertFalse(throttle.isRapidClick((android.view.View) null));
    }
}
