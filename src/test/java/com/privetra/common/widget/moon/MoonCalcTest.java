package com.privetra.common.widget.moon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Calendar;
import java.util.TimeZone;

/** The moon clock's phase: Julian days, the illuminated share and its sign, and the phase index. */
public class MoonCalcTest {

    private static Calendar utc(int year, int month, int day, int hour, int minute) {
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        c.clear();
        c.set(year, month, day, hour, minute, 0);
        return c;
    }

    @Test
    public void julianDayOfTheJ2000Epoch() {
        assertEquals(2451545.0, MoonCalc.toJulianDay(utc(2000, Calendar.JANUARY, 1, 12, 0)), 1e-9);
    }

    @Test
    public void fullMoonIsLitAndNewMoonIsDark() {
        // Full moon 2024-01-25 17:54 UTC, new moon 2024-01-11 11:57 UTC.
        MoonCalc full = new MoonCalc(utc(2024, Calendar.JANUARY, 25, 17, 54));
        assertTrue(Math.abs(full.getPhasePercent()) > 99);
        assertEquals("Full moon", full.getPhaseName(full.getPhaseIndex()));

        MoonCalc fresh = new MoonCalc(utc(2024, Calendar.JANUARY, 11, 11, 57));
        assertTrue(Math.abs(fresh.getPhasePercent()) < 1);
        assertEquals("New moon", fresh.getPhaseName(fresh.getPhaseIndex()));
    }

    @Test
    public void waningMoonIsNegative() {
        // Last quarter 2024-02-02 23:18 UTC: half lit and waning.
        double percent = new MoonCalc(utc(2024, Calendar.FEBRUARY, 2, 23, 18)).getPhasePercent();
        assertEquals(-50, percent, 3);
        assertTrue(new MoonCalc(utc(2024, Calendar.JANUARY, 18, 3, 53)).getPhasePercent() > 0);
    }

    @Test
    public void degreesWrapIntoOneTurn() {
        assertEquals(330, MoonCalc.normalizeDegrees(-30), 1e-9);
        assertEquals(5, MoonCalc.normalizeDegrees(725), 1e-9);
    }
}
