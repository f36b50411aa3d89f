package com.privetra.fui.splash.welcome;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import org.robolectric.RuntimeEnvironment;

import com.privetra.common.util2.ShadowIntegrityChecker;
import com.privetra.fui.FuiApplication;
import com.privetra.fui.utils.prefs.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowIntegrityChecker.class)
public class ReviewRouteTest {

    @Test
    public void reviewBuildWaitsForConfigThenOpensQrScreen() throws Exception {
        FuiApplication app = (FuiApplication) RuntimeEnvironment.getApplication();
        ApplicationInfo info = app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA);
        info.metaData = new android.os.Bundle();
        info.metaData.putString("UMENG_CHANNEL", "huawei");
        AppPreferences.markPrivateDialogSet(app);

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ConfigLoadReceiver.getInstance().notifyConfigLoaded(false);
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertEquals("com.privetra.fui.bz.stamp.qr.QRCodeActivity",
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }
}
