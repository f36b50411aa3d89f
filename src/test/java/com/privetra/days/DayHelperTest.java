package com.privetra.days;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.robolectric.RuntimeEnvironment;

import com.privetra.common.image.DateUtil;
import com.privetra.common.util.ContextHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * The rules a day count rests on: whole days between two dates, leap days included, and which way
 * a card counts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DayHelperTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ContextHolder.setContext(app);
    }

    private static long utc(int year, int month, int day) {
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        c.clear();
        c.set(year, month - 1, day);
        return c.getTimeInMillis();
    }

    @Test
    public void daysBetweenCountsTheLeapDay() {
        assertEquals(2, DayHelper.daysBetween(utc(2024, 3, 1), utc(2024, 2, 28)));
        assertEquals(1, DayHelper.daysBetween(utc(2023, 3, 1), utc(2023, 2, 28)));
        assertEquals(366, DayHelper.daysBetween(utc(2021, 1, 1), utc(2020, 1, 1)));
        // the same span seen from its start
        assertEquals(366, DayHelper.daysBetween(utc(2020, 1, 1), utc(2021, 1, 1)));
    }

    @Test
    public void pastDaysCountUpAndFutureDaysCountDown() {
        long now = System.currentTimeMillis();
        long halfDay = DateUtil.DAY / 2;
        // a day 10.5 days back has been reached 10 whole days ago; one 10.5 days ahead is 11 days off
        assertEquals(10, DayHelper.daysBetween(now, now - 10 * DateUtil.DAY - halfDay));
        assertEquals(11, DayHelper.daysBetween(now, now + 10 * DateUtil.DAY + halfDay));

        long today = DateUtil.startOfToday();
        assertEquals(app.getString(R.string.post_title_ed), DayHelper.postTitle(app, today - 3 * DateUtil.DAY));
        assertEquals(app.getString(R.string.post_title_ing), DayHelper.postTitle(app, today + 1));
        assertEquals(app.getString(R.string.post_title_will), DayHelper.postTitle(app, today + 3 * DateUtil.DAY));
        assertEquals(app.getString(R.string.pre_target_ed), DayHelper.preTitle(app, today - DateUtil.DAY));
        assertEquals(app.getString(R.string.pre_target_ing), DayHelper.preTitle(app, today + 3 * DateUtil.DAY));
    }
}
