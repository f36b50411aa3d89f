package com.privetra.common.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.privetra.common.image.DateUtil;
import com.privetra.common.util.FrequencyLimiter.LimitKey;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FrequencyLimiterTest {

    @Before
    public void setUp() {
        ContextHolder.setContext(RuntimeEnvironment.getApplication());
    }

    @Test
    public void aKeyAllowsItsCountPerIntervalCountedFromTheLastCall() {
        // TemplatePayHint: 2 per day
        long t = 1_000_000L;
        assertTrue(FrequencyLimiter.tryConsumeAt(LimitKey.TemplatePayHint, t));
        assertTrue(FrequencyLimiter.tryConsumeAt(LimitKey.TemplatePayHint, t + DateUtil.HOUR));
        assertFalse(FrequencyLimiter.tryConsumeAt(LimitKey.TemplatePayHint, t + 2 * DateUtil.HOUR));
        assertTrue(FrequencyLimiter.tryConsumeAt(LimitKey.TemplatePayHint, t + 2 * DateUtil.HOUR + DateUtil.DAY));
    }

    @Test
    public void canConsumeOnlyLooks() {
        // StatusPinchHint: once per 15 days
        assertTrue(FrequencyLimiter.canConsume(LimitKey.StatusPinchHint));
        assertTrue(FrequencyLimiter.canConsume(LimitKey.StatusPinchHint));
        assertTrue(FrequencyLimiter.tryConsume(LimitKey.StatusPinchHint));
        assertFalse(FrequencyLimiter.canConsume(LimitKey.StatusPinchHint));
        assertFalse(FrequencyLimiter.tryConsume(LimitKey.StatusPinchHint));
    }

    @Test
    public void aKeyWithoutALimitAndAnUnsetTimeAreRefused() {
        assertFalse(FrequencyLimiter.tryConsume(LimitKey.DeleteHintScene));
        assertFalse(FrequencyLimiter.tryConsumeAt(LimitKey.ResetTrial, 0));
    }
}
