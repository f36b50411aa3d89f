package com.privetra.common.image;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DateUtilTest {

    @Test
    public void vipDaysBecomeMillisPastTheIntRange() {
        assertEquals(2_592_000_000L, DateUtil.daysToMillis(30));
        assertEquals(31_536_000_000L, DateUtil.daysToMillis(365));
    }

    @Test
    public void durationsSplitIntoWholeUnits() {
        assertEquals("1h2min3s500ms", DateUtil.formatDuration(0, 3_723_500));
        assertEquals("30d", DateUtil.formatDuration(0, DateUtil.daysToMillis(30)));
        assertEquals("", DateUtil.formatDuration(10, 10));
    }
}
