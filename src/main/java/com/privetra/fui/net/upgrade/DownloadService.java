/*
 * Downloads an upgrade APK through the system DownloadManager, trying the version's URLs in list
 * order. onStartCommand moves the work onto a new thread. Each URL is enqueued, and a completion
 * receiver checks its status: success starts the install chain and stops the service, while
 * failure, an empty URL or a rejected URL moves on to the next index. Once every URL has failed,
 * or any step throws inside runSafely, an app store page opens and the service stops.
 */
package com.privetra.fui.net.upgrade;

import android.app.DownloadManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import chain.StepChain;
import chain.StepResult;

import com.privetra.common.util.ActivityUtils;
import com.privetra.common.util.FileUtils;
import com.privetra.fui.FuiApplication;
import com.privetra.fui.R;
import com.privetra.fui.net.upgrade.install.Installer;
import com.privetra.track.Logger;

import java.io.File;

public class DownloadService extends Service {

    /**
     * The extra key that BottomDialogActivity uses to pass the Version.
     */
    static final String UPGRADE_VERSION_KEY = "upgrade_version_key";

    private final String extension = ".apk";
    private final String downloadDir = Environment.DIRECTORY_DOWNLOADS;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        // Runs the download work off the main thread.
        new Thread(() -> startDownload(intent)).start();
        return super.onStartCommand(intent, flags, startId);
    }

    private void startDownload(Intent intent) {
        Version newVersion;
        if (intent != null && intent.hasExtra(UPGRADE_VERSION_KEY)) {
            newVersion = (Version) intent.getSerializableExtra(UPGRADE_VERSION_KEY);
            Logger.debug("JoeyFui", "With version:%s", newVersion);
            // With no usable version or URL, the thread ends without opening the app store or
            // stopping the service.
            if (newVersion != null && newVersion.urls != null && newVersion.urls.size() >= 1) {
                runSafely(() -> {
                    downloadAt(newVersion, 0);
                });
            }
        }
    }

    private void downloadAt(Version newVersion, int index) {
        String url = newVersion.urls.get(index);
        downloadUrl(url, newVersion, index);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.error("JoeyFui", "");
    }

    private void downloadUrl(String url, Version version, int index) {
        // Turns HTML-escaped ampersands into plain ones, e.g. "a?x=1&amp;y=2" becomes "a?x=1&y=2".
        url = url.replaceAll("&amp;", "&");
        Logger.debug("JoeyFui", "Download index:%d, path:%s", index, url);
        if (TextUtils.isEmpty(url)) {
            tryNextUrl(version, index);
            return;
        }

        // E.g. a version named "2.1" is saved as the app_short_name string followed by "_2.1.apk".
        final String fileName = getBaseContext().getResources()
                .getString(R.string.app_short_name) + "_" + version.name + extension;

        DownloadManager.Request request = null;
        try {
            // DownloadManager.Request accepts only HTTP and HTTPS URIs; a rejected URL leaves
            // request null and is skipped like an empty one.
            request = new DownloadManager.Request(Uri.parse(url));
        } catch (IllegalArgumentException e) {
            Logger.error("JoeyFui", e, "");
        }

        if (request == null) {
            tryNextUrl(version, index);
            return;
        }

        request.setAllowedOverRoaming(false);
        // 文件类型可以根据自己的文件类型进行设置
        request.setMimeType("application/vnd.android.package-archive");
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
        request.setVisibleInDownloadsUi(true);

        // sdcard目录下的download文件夹
        File dir = Environment.getExternalStoragePublicDirectory(downloadDir);
        // setDestinationInExternalPublicDir throws IllegalStateException if the directory cannot
        // be found or created, which runSafely would turn into the app store fallback.
        if (!dir.exists() || !dir.isDirectory()) {
            dir.mkdirs();
        }

        request.setDestinationInExternalPublicDir(downloadDir, fileName);
        // 获取DownloadManager
        final DownloadManager manager = (DownloadManager) getBaseContext().getSystemService(Context.DOWNLOAD_SERVICE);
        // 加入下载队列
        final long downloadId = manager.enqueue(request);

        // 注册广播接收者，监听下载状态
        final BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The completion broadcast arrives for every download on the device, so only this
                // downloadId is handled; an intent without the id extra defaults to downloadId and
                // is accepted.
                if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, downloadId) != downloadId) {
                    return;
                }
                // Unregistered before the status check so each receiver handles one completion;
                // each retry registers its own receiver.
                getBaseContext().unregisterReceiver(this);
                runSafely(() -> {
                    checkDownloadStatus(manager, downloadId, fileName, version, index);
                });
            }
        };

        getBaseContext().registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    private void checkDownloadStatus(DownloadManager downloadManager, long downloadId, String fileName, Version version,
                                     int index) {
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(downloadId);
        Cursor c = downloadManager.query(query);
        if (c != null && c.moveToFirst()) {
            int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
            Logger.debug("JoeyFui", "Finish index:%d, status:%d, task:%d", index, status, downloadId);
            // Paused, pending and running do nothing, and because the receiver is already gone,
            // that download is not watched again.
            switch (status) {
                case DownloadManager.STATUS_PAUSED:
                case DownloadManager.STATUS_PENDING:
                case DownloadManager.STATUS_RUNNING:
                    break;
                case DownloadManager.STATUS_SUCCESSFUL:
                    // COLUMN_LOCAL_URI holds a file URI, and getPath turns it into the filesystem
                    // path for the installer.
                    String completedDownloadFile = Uri.parse(c.getString(
                            c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI))).getPath();
                    runSafely(() -> {
                        installFromPath(completedDownloadFile);
                    });
                    // Stops the service after the install steps have been started.
                    stopSelf();
                    break;
                case DownloadManager.STATUS_FAILED: //下载失败，尝试下一个
                    tryNextUrl(version, index);
                    break;
            }
        }

        if (c != null) {
            c.close();
        }
    }

    private void installFromPath(String path) {
        installApk(new File(path));
    }

    private void tryNextUrl(Version version, int index) {
        int nextIndex = index + 1;
        // E.g. with three URLs, a failure at index 2 gives nextIndex 3, which ends direct
        // downloads and opens the app store page.
        if (nextIndex >= version.urls.size()) {
            openAppStore();
        } else {
            runSafely(() -> {
                downloadNext(version, nextIndex);
            });
        }
    }

    private void downloadNext(Version newVersion, int index) {
        String url = newVersion.urls.get(index);
        downloadUrl(url, newVersion, index);
    }

    private void openAppStore() {
        ActivityUtils.openUrl(FuiApplication.getInstance(),
                "http://a.app.qq.com/o/simple.jsp?pkgname=com.privetra.fui");
        stopSelf();
    }

    /**
     * Each download, status check and install step runs through here; an exception is logged, then
     * the app store page opens and the service stops.
     */
    private void runSafely(Runnable run) {
        try {
            run.run();
        } catch (Exception e) {
            Logger.debug("JoeyFui", e, "");
            openAppStore();
        }
    }

    private void installApk(final File path) {
        Logger.debug("JoeyFui", "path:%s", path);
        // A missing or empty file ends the install attempt here.
        if (!FileUtils.isNonEmptyFile(path)) {
            return;
        }
        // The steps are added in order: the Installer step first, then the step that opens the
        // system installer for the file.
        new StepChain()
                .add(new Installer(FuiApplication.getInstance().getBaseContext()))
                .add(() -> launchInstaller(path))
                .run();
    }

    private StepResult launchInstaller(File path) {
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK is required to start an activity from a service context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri;
        // From Android N, file URIs may not be handed to other apps, so a FileProvider content URI
        // with a read grant is used; older releases get the plain file URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(getApplicationContext(), "com.privetra.fui.lite.fileprovider", path);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(path);
        }

        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        startActivity(intent);
        return null;
    }
}
