package com.privetra.fui.net.trial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.appcompat.app.AppCompatActivity;

import com.privetra.fui.main.hint.FrameBatchHelper;
import com.privetra.fui.net.dialog.DialogUtil;
import com.privetra.common.util2.ShadowIntegrityChecker;
import com.privetra.fui.FuiApplication;
import com.privetra.fui.net.StandIn;
import com.privetra.fui.utils.ShadowSecureConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.Robolectric;

import java.lang.reflect.Method;

/**
 * Each granted trial uses one of four slots; a product then has none left, and the trial gate
 * answers inactive for a negative count. With the server clock, used trials come back once in
 * fifteen days.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = FuiApplication.class, shadows = {ShadowIntegrityChecker.class, ShadowSecureConfig.class})
public class TrialGateTest {

    @Test
    public void trialSlotsAreCountedDown() {
        FuiApplication app = StandIn.signIn("20006");
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        com.privetra.fui.net.entity.product.ProductManager.getInstance().clearCache(app);
        DialogUtil.clearOrderDir(app, 51);
        assertEquals(4, DialogUtil.getRemainingSlots(app, 51));
        for (int used = 1; used <= 4; used++) {
            DialogUtil.onProductChecked(activity, 51);
            assertEquals(4 - used, DialogUtil.getRemainingSlots(app, 51));
        }
        DialogUtil.onProductChecked(activity, 51);
        assertEquals(-1, DialogUtil.getRemainingSlots(app, 51));

        FrameBatchHelper.defaultCount = 1;
        TrialStatus[] status = {null};
        TrialGate.checkTrial(activity, 2).subscribe(s -> status[0] = s);
        assertTrue(status[0].trialActive);
        TrialGate.checkTrial(activity, -1).subscribe(s -> status[0] = s);
        assertFalse(status[0].trialActive);
        assertFalse(status[0].needsRefresh);
    }

    /** What the app does when the server config brings the clock at start. */
    private static void startWithServerClock(FuiApplication app, long time) throws Exception {
        Method init = FuiApplication.class.getDeclaredMethod("onDelayedInit", Long.class);
        init.setAccessible(true);
        init.invoke(app, time);
    }

    @Test
    public void usedTrialsComeBackFifteenDaysOn() throws Exception {
        FuiApplication app = StandIn.signIn("20006");
        // The start's own config fetch lands first, so it doesn't reset the clock in between.
        assertTrue(StandIn.await(() -> app.getElapsed() > 0));
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        long day = 24L * 3600 * 1000, start = System.currentTimeMillis() + 100 * day;
        for (int i = 0; i < 5; i++) {
            DialogUtil.onProductChecked(activity, 1000);
        }
        startWithServerClock(app, start);
        assertTrue(StandIn.await(() -> DialogUtil.getRemainingSlots(app, 1000) == 4));

        for (int i = 0; i < 5; i++) {
            DialogUtil.onProductChecked(activity, 1000);
        }
        startWithServerClock(app, start + day);
        assertFalse(StandIn.await(() -> DialogUtil.getRemainingSlots(app, 1000) == 4, 500));

        startWithServerClock(app, start + 16 * day);
        assertTrue(StandIn.await(() -> DialogUtil.getRemainingSlots(app, 1000) == 4));
    }
}
