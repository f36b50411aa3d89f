package com.privetra.fui.net.config2;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.privetra.fui.utils.prefs.AppPreferences;
import com.privetra.common.util2.ShadowIntegrityChecker;
import com.privetra.fui.FuiApplication;
import com.privetra.fui.net.StandIn;
import com.privetra.fui.utils.ShadowSecureConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The remote config sets review mode (the Huawei audit bit), stopped pay, the phone toggles and a
 * blocked feature.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = FuiApplication.class, shadows = {ShadowIntegrityChecker.class, ShadowSecureConfig.class})
public class ConfigManagerTest {

    @Test
    public void reviewModeAndTogglesComeFromTheServer() throws Exception {
        FuiApplication app = StandIn.signIn("20007");
        StandIn.server().audit = AuditTag.Huawei | AuditTag.StopPay;
        StandIn.server().toggle = ToggleTag.GetVipDPhone;
        StandIn.server().blockCode = 860;
        try {
            long[] time = {0};
            ConfigManager.getInstance().fetchConfig(app).subscribe(t -> time[0] = t);
            assertTrue(StandIn.await(() -> time[0] > 0));
            ConfigManager config = ConfigManager.getInstance();
            assertFalse(config.getAllowed().get());
            assertTrue(config.isStopPay());
            assertTrue(config.canGetVipDPhone());
            assertFalse(config.canGetVipGPhone());
            assertTrue(AppPreferences.isFeatureBlocked(app, new int[]{860}));
        } finally {
            StandIn.server().audit = 0;
            StandIn.server().toggle = 0;
            StandIn.server().blockCode = 0;
            StandIn.resetNetToggle();
        }
    }
}
