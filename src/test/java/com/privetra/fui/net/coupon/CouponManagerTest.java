package com.privetra.fui.net.coupon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.privetra.fui.net.config2.ConfigManager;
import com.privetra.fui.net.entity.coupon.CouponC;
import com.privetra.fui.utils.prefs.AppPreferences;
import com.privetra.common.util2.ShadowIntegrityChecker;
import com.privetra.fui.FuiApplication;
import com.privetra.fui.net.StandIn;
import com.privetra.fui.utils.ShadowSecureConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

/**
 * Asking for a coupon brings one from the server into the cache, with its money and expiry; a
 * second ask the same day is refused before any request; without the server clock none is asked.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = FuiApplication.class, shadows = {ShadowIntegrityChecker.class, ShadowSecureConfig.class})
public class CouponManagerTest {

    private static void startServerClock(FuiApplication app) throws Exception {
        long[] time = {0};
        ConfigManager.getInstance().fetchConfig(app).subscribe(t -> time[0] = t);
        assertTrue(StandIn.await(() -> time[0] > 0));
        Method set = FuiApplication.class.getDeclaredMethod("setElapsed", Long.class);
        set.setAccessible(true);
        set.invoke(app, time[0]);
    }

    /** The app's start already set the server clock from the stand-in; forget it. */
    private static void stopServerClock(FuiApplication app) throws Exception {
        Field timer = FuiApplication.class.getDeclaredField("timer");
        timer.setAccessible(true);
        if (timer.get(app) != null) {
            ((Timer) timer.get(app)).cancel();
        }
        Field elapsed = FuiApplication.class.getDeclaredField("elapsed");
        elapsed.setAccessible(true);
        elapsed.setLong(app, -1L);
    }

    @Test
    public void askedCouponIsCachedAndOneAskADay() throws Exception {
        FuiApplication app = StandIn.signIn("20004");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<Integer> codes = new ArrayList<>();

        stopServerClock(app);
        CouponManager.getInstance().loadCoupons(activity, 4, null).subscribe(codes::add);
        assertTrue(StandIn.await(() -> codes.size() == 1));
        assertEquals(CouponResult.CODE_UNKNOWN_TIME, (int) codes.get(0));

        startServerClock(app);
        AppPreferences.setLastCouponTime(app, 0L);
        CouponManager.getInstance().loadCoupons(activity, 4, null).subscribe(codes::add);
        assertTrue(StandIn.await(() -> CouponManager.getInstance().readCache() != null));
        CouponC coupon = CouponManager.getInstance().readCache().get(0);
        assertTrue(coupon.money > 0);
        assertTrue(coupon.expires > app.getElapsed());

        codes.clear();
        CouponManager.getInstance().loadCoupons(activity, 4, null).subscribe(codes::add);
        assertTrue(StandIn.await(() -> codes.size() == 1));
        assertEquals(CouponResult.CODE_IN_SYC, (int) codes.get(0));
        // the refused ask keeps the coupon received before
        List<CouponC> kept = CouponManager.getInstance().readCache();
        assertEquals("cached coupon after the same-day ask", coupon.expires, kept == null ? 0L : kept.get(0).expires);
    }
}
