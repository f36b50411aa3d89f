package com.privetra.fui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;


import android.content.Context;
import android.content.SharedPreferences;

import org.robolectric.RuntimeEnvironment;

import com.privetra.common.util2.ShadowIntegrityChecker;
import com.privetra.fui.utils.ShadowSecureConfig;
import com.privetra.fui.net.StandIn;
import com.privetra.fui.net.dialog.DialogUtil;
import com.privetra.fui.utils.prefs.AppPreferences;
import com.privetra.localoger.crash.CrashHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import io.reactivex.android.plugins.RxAndroidPlugins;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.schedulers.TestScheduler;

import java.util.ArrayList;
import java.util.List;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowIntegrityChecker.class, ShadowSecureConfig.class})
public class FuiApplicationTest {

    @Test
    public void onCreateRunsBehindTheIntegrityCheck() {
        FuiApplication app = (FuiApplication) RuntimeEnvironment.getApplication();
        assertEquals("com.privetra.fui.FuiApplication", ShadowIntegrityChecker.checkedName);
        assertSame(app, FuiApplication.getInstance());
        // initServices ran to its end: the crash handler is in and the upgrade stored the version.
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
        assertEquals(195, AppPreferences.getLastVersionCode(app));
    }

    @Test
    public void upgradeStoresTheCurrentVersion() {
        FuiApplication app = (FuiApplication) RuntimeEnvironment.getApplication();
        AppPreferences.setLastVersionCode(app, 100);
        AppUpgrader.getInstance().onUpgradeComplete(app);
        assertEquals(195, AppPreferences.getLastVersionCode(app));
    }

    /** A start after an upgrade from 194 forgets the font downloads paused in the old version. */
    @Test
    public void upgradeFrom194ForgetsPausedFontDownloads() {
        FuiApplication app = (FuiApplication) RuntimeEnvironment.getApplication();
        // version 194 left font 112 paused at 40 %
        SharedPreferences progress = app.getSharedPreferences("fonts_download_progress", Context.MODE_PRIVATE);
        progress.edit().putInt("112", 40).commit();
        AppPreferences.setLastVersionCode(app, 194);

        app.onCreate();
        assertEquals(195, AppPreferences.getLastVersionCode(app));
        assertNull(progress.getAll().get("112"));
    }

    @Test
    public void trialFoldersResetAtMostOnceIn15Days() {
        FuiApplication app = (FuiApplication) RuntimeEnvironment.getApplication();
        DialogUtil.createCountMarker(app, 1000L);
        assertEquals(3, DialogUtil.getRemainingSlots(app, 1000L));
        // The start's config fetch lands: the elapsed clock starts and the trial folders are reset.
        assertTrue(StandIn.await(() -> app.getElapsed() > 0 && DialogUtil.getRemainingSlots(app, 1000L) == 4));
        // A second reset within the 15 days leaves a new marker alone.
        DialogUtil.createCountMarker(app, 1000L);
        AppUpgrader.getInstance().resetTrialIfNeeded(app);
        assertFalse(StandIn.await(() -> DialogUtil.getRemainingSlots(app, 1000L) == 4, 500));
    }

    @Test
    public void blockedFeature110SchedulesTheWipe() {
        FuiApplication app = (FuiApplication) RuntimeEnvironment.getApplication();
        TestScheduler clock = new TestScheduler();
        List<Runnable> mainTasks = new ArrayList<>();
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
        RxAndroidPlugins.setMainThreadSchedulerHandler(s -> Schedulers.from(mainTasks::add));
        try {
            AppPreferences.setFeatureBlock(app, 110, true);
            app.onCreate();
            clock.advanceTimeBy(7, TimeUnit.SECONDS);
            int early = mainTasks.size();
            clock.advanceTimeBy(1, TimeUnit.SECONDS);
            // The wipe reaches the main thread 8 s out; it is recorded, not run (it exits).
            assertTrue(mainTasks.size() > early);
        } finally {
            RxJavaPlugins.reset();
            RxAndroidPlugins.reset();
        }
    }
}
