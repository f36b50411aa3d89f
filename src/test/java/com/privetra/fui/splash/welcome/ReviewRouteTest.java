package com.privetra.fui.splash.welcome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;

import org.robolectric.RuntimeEnvironment;

import com.privetra.common.util2.ShadowIntegrityChecker;
import com.privetra.fui.utils.ShadowSecureConfig;
import com.privetra.fui.FuiApplication;
import com.privetra.fui.net.StandIn;
import com.privetra.fui.net.config2.AuditTag;
import com.privetra.fui.net.config2.ConfigManager;
import com.privetra.fui.utils.prefs.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowIntegrityChecker.class, ShadowSecureConfig.class})
public class ReviewRouteTest {

    @Test
    public void reviewBuildWaitsForConfigThenOpensQrScreen() throws Exception {
        FuiApplication app = (FuiApplication) RuntimeEnvironment.getApplication();
        // The start's own config fetch lands first; after it the config counts as not loaded yet.
        assertTrue(StandIn.await(() -> app.getElapsed() > 0));
        Field allowed = ConfigManager.class.getDeclaredField("allowed");
        allowed.setAccessible(true);
        allowed.set(ConfigManager.getInstance(), null);
        Bundle metaData = new Bundle();
        metaData.putString("UMENG_CHANNEL", "huawei");
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData = metaData;
        AppPreferences.markPrivateDialogSet(app);
        StandIn.server().audit = AuditTag.Huawei;
        try {
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            assertNull(shadowOf(splash).getNextStartedActivity());

            // The config arrives with the review bit set: ConfigLoadReceiver tells the splash.
            ConfigManager.getInstance().fetchConfig(app).subscribe();
            assertTrue(StandIn.await(splash::isFinishing));
            assertEquals("com.privetra.fui.bz.stamp.qr.QRCodeActivity",
                    shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        } finally {
            StandIn.server().audit = 0;
        }
    }
}
