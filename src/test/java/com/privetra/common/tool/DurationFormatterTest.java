package com.privetra.common.tool;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;

import com.privetra.fui.FuiApplication;
import com.privetra.fui.R;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** VIP durations: months, days above 10000, and 2016 for a lifetime. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DurationFormatterTest {

    private Application host;

    @Before
    public void setUp() throws Exception {
        host = RuntimeEnvironment.getApplication();
        // test-only: a FuiApplication that wraps the test host, without its start-up
        FuiApplication app = new FuiApplication();
        Method attach = ContextWrapper.class.getDeclaredMethod("attachBaseContext", Context.class);
        attach.setAccessible(true);
        attach.invoke(app, host);
        Field instance = FuiApplication.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, app);
    }

    @Test
    public void durationsReadAsLifetimeDaysMonthsAndYears() {
        assertEquals(host.getString(R.string.life_long), DurationFormatter.formatDuration(2016));
        assertEquals("30天", DurationFormatter.formatDuration(10030));
        assertEquals(String.format(host.getString(R.string.month_format), 5), DurationFormatter.formatDuration(5));
        assertEquals(String.format(host.getString(R.string.year_format), 2), DurationFormatter.formatDuration(24));
        assertEquals(String.format(host.getString(R.string.year_month_format), 2, 3), DurationFormatter.formatDuration(27));
    }
}
