package com.privetra.fui.net.upgrade;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;

import androidx.core.content.FileProvider;

import com.privetra.common.util2.ShadowIntegrityChecker;
import com.privetra.fui.FuiApplication;
import com.privetra.fui.R;
import com.privetra.fui.net.StandIn;
import com.privetra.fui.utils.ShadowSecureConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.Map;

/**
 * A newer version offered by the server opens the upgrade sheet; its button starts the download
 * service, which hands the server's APK address to the system download manager and, once that
 * has fetched the file, opens the package installer on it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = FuiApplication.class, shadows = {ShadowIntegrityChecker.class, ShadowSecureConfig.class})
public class UpgradeRequesterTest {

    @Test
    public void anOfferedVersionIsDownloadedFromTheServer() throws Exception {
        FuiApplication app = StandIn.signIn("20008");
        // as on a device, the public Download folder lies under external storage; FileProvider's
        // cached roots belong to an earlier test's folders
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        byte[] release = "fui 2.0 release".getBytes(StandardCharsets.UTF_8);
        StandIn.server().putFile("fui-2.0.apk", release);
        String apk = StandIn.url() + "/files/fui-2.0.apk";
        StandIn.server().setVersion("2.0", 0, Arrays.asList(apk), Arrays.asList("faster"));

        UpgradeRequester.getInstance().checkUpdate(true);
        Intent[] started = {null};
        assertTrue(StandIn.await(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null));
        assertEquals(BottomDialogActivity.class.getName(), started[0].getComponent().getClassName());

        // the device has the system download manager and lets the app install packages
        PackageInfo downloads = new PackageInfo();
        downloads.packageName = "com.android.providers.downloads";
        downloads.applicationInfo = new ApplicationInfo();
        downloads.applicationInfo.packageName = downloads.packageName;
        shadowOf(app.getPackageManager()).installPackage(downloads);
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        Robolectric.buildActivity(BottomDialogActivity.class, started[0]).setup();
        ShadowDialog.getLatestDialog().findViewById(R.id.bottomDialog_ok).performClick();
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(DownloadService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(DownloadService.class, service).create().startCommand(0, 1);

        ShadowDownloadManager manager = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
        assertTrue(StandIn.await(() -> manager.getRequestCount() == 1));
        ShadowDownloadManager.ShadowRequest request = shadowOf(manager.getRequest(0));
        assertEquals(apk, request.getUri().toString());
        // plays the system download manager: fetch into the destination, then tell the app
        File destination = new File(request.getDestination().getPath());
        destination.getParentFile().mkdirs();
        try (InputStream in = new URL(request.getUri().toString()).openStream()) {
            Files.copy(in, destination.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

        assertTrue(StandIn.await(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null));
        assertEquals(Intent.ACTION_VIEW, started[0].getAction());
        assertEquals("application/vnd.android.package-archive", started[0].getType());
        try (InputStream in = app.getContentResolver().openInputStream(started[0].getData())) {
            assertArrayEquals(release, in.readAllBytes());
        }
    }
}
