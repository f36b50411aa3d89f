package com.privetra.common.tool;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.telephony.TelephonyManager;
import android.util.Pair;

import com.privetra.fui.FuiApplication;
import com.privetra.fui.utils.prefs.DeviceInfo;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The region decision reads only locale, SIM/network country and the cached position: no lookup
 * of the IP service runs for it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LocationUtilTest {

    private Locale saved;
    private TelephonyManager telephony;

    @Before
    public void setUp() throws Exception {
        saved = Locale.getDefault();
        Locale.setDefault(Locale.US);
        Application host = RuntimeEnvironment.getApplication();
        // test-only: a FuiApplication that wraps the test host, without its start-up
        FuiApplication app = new FuiApplication();
        Method attach = ContextWrapper.class.getDeclaredMethod("attachBaseContext", Context.class);
        attach.setAccessible(true);
        attach.invoke(app, host);
        Field instance = FuiApplication.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, app);
        telephony = (TelephonyManager) host.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setSimCountryIso("us");
        shadowOf(telephony).setNetworkCountryIso("us");
    }

    @After
    public void tearDown() {
        Locale.setDefault(saved);
    }

    @Test
    public void aChineseSimCounts() {
        shadowOf(telephony).setSimCountryIso("CN");
        assertTrue(LocationUtil.isChinaRegion());
    }

    @Test
    public void aCachedPositionInsideTheBoxCountsAndOneOutsideDoesNot() {
        DeviceInfo.getInstance().setLocation(new Pair<>(-74.0, 40.7));
        assertFalse(LocationUtil.isChinaRegion());
        DeviceInfo.getInstance().setLocation(new Pair<>(116.4, 39.9));
        assertTrue(LocationUtil.isChinaRegion());
    }

    @Test
    public void theChineseLocaleCounts() {
        Locale.setDefault(Locale.SIMPLIFIED_CHINESE);
        assertTrue(LocationUtil.isChinaRegion());
    }
}
