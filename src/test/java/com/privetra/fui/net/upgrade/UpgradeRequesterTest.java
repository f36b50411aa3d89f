package com.privetra.fui.net.upgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;

import com.privetra.common.util2.ShadowIntegrityChecker;
import com.privetra.fui.FuiApplication;
import com.privetra.fui.net.StandIn;
import com.privetra.fui.utils.ShadowSecureConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDownloadManager;

import java.util.Arrays;

/**
 * A newer version offered by the server opens the upgrade sheet, and the download service hands
 * the server's APK address to the system download manager.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = FuiApplication.class, shadows = {ShadowIntegrityChecker.class, ShadowSecureConfig.class})
public class UpgradeRequesterTest {

    @Test
    public void anOfferedVersionIsDownloadedFromTheServer() {
        FuiApplication app = StandIn.signIn("20008");
        String apk = StandIn.url() + "/apk/fui-2.0.apk";
        StandIn.server().setVersion("2.0", 0, Arrays.asList(apk), Arrays.asList("faster"));

        UpgradeRequester.getInstance().checkUpdate(true);
        Intent[] sheet = {null};
        assertTrue(StandIn.await(() -> (sheet[0] = shadowOf(app).getNextStartedActivity()) != null));
        assertEquals(BottomDialogActivity.class.getName(), sheet[0].getComponent().getClassName());
        Version version = (Version) sheet[0].getSerializableExtra("new_version");
        assertEquals("2.0", version.name);

        Intent start = new Intent(app, DownloadService.class).putExtra(DownloadService.UPGRADE_VERSION_KEY, version);
        Robolectric.buildService(DownloadService.class, start).create().startCommand(0, 1);
        ShadowDownloadManager downloads = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
        assertTrue(StandIn.await(() -> downloads.getRequestCount() == 1));
        DownloadManager.Request request = downloads.getRequest(downloads.getRequestCount());
        assertNotNull(request);
        assertEquals(apk, shadowOf(request).getUri().toString());
    }
}
