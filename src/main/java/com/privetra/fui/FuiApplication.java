package com.privetra.fui;

import android.content.Context;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.internal.functions.Functions;
import io.reactivex.schedulers.Schedulers;

import com.privetra.common.tool.ImageUtils;
import com.privetra.account.login.LoginChecker;
import com.privetra.blur.BlurUtils;
import com.privetra.common.image.BitmapSaver;
import com.privetra.common.image.DateUtil;
import com.privetra.common.tool.LocationUtil;
import com.privetra.common.util.AppUtils;
import com.privetra.common.util.ContextHolder;
import com.privetra.common.util.DisplayUtil;
import com.privetra.common.util.FileUtils;
import com.privetra.common.util2.IntegrityChecker;
import com.privetra.fui.bz.main.border.FrameShadowRenderer;
import com.privetra.fui.bz.pickers.cache.PickerCache;
import com.privetra.fui.bz.pickers.item.CustomSceneItem;
import com.privetra.fui.bz.pickers.item.SpecialSceneItem;
import com.privetra.fui.resmanage.ResManageUtil;
import com.privetra.fui.net.config.NetBootstrap;
import com.privetra.fui.net.config2.ConfigManager;
import com.privetra.fui.net.entity.point.PointManager;
import com.privetra.fui.data.MaterialRepository;
import com.privetra.fui.utils.FilePaths;
import com.privetra.fui.utils.SecureConfig;
import com.privetra.fui.utils.UiHelper;
import com.privetra.fui.utils.feedback.FeedbackReporter;
import com.privetra.fui.utils.prefs.AppPreferences;
import com.privetra.fui.utils.prefs.DeviceInfo;
import com.privetra.fui.utils.prefs.InstallMarker;
import com.privetra.idgen.IdGenerator;
import com.privetra.localoger.ViewTracker;
import com.privetra.localoger.crash.CrashHandler;
import com.privetra.picasso.bitmap.BitmapLoader;
import com.privetra.rxpermission.PermissionHelper;
import com.privetra.sdk.SdkInitializer;
import com.privetra.stamp.StampHost;
import com.privetra.stamp.StampManager;
import com.privetra.track.Logger;
import com.privetra.track.analytics.EventTracker;
import com.privetra.typeface.FontLoader;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

public class FuiApplication extends ForegroundTrackingApplication {
    private final String TAG2 = FuiApplication.class.getSimpleName();
    private static FuiApplication instance;

    public FuiApplication() {
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // The integrity check runs before `instance` is assigned and before any SDK is set up.
        IntegrityChecker.verify(this, "com.privetra.fui.FuiApplication");
        // When feature 110 is blocked, the wipe is only scheduled, 8 seconds out, and the rest of
        // `onCreate` still runs in the meantime.
        if (AppPreferences.isFeatureBlocked(this, new int[]{110})) {
            runInBackgroundDelayed(FuiApplication::wipeData, DateUtil.SECOND * 8);
        }
        // `instance` has to be set before `StampHost.getContext`, `wipeData` or any static helper
        // here calls `getInstance()`.
        instance = this;
        ContextHolder.setContext(this);
        ViewTracker.setAppContext(this);
        SdkInitializer.init(this);
        FontLoader.init(this);
        StampManager.init(this, new StampHost() {
            @Override
            public boolean isOfficialVisible() {
                return UiHelper.isOnlineAllowed();
            }

            @Override
            public Context getContext() {
                return instance;
            }
        });
        // The key is read from `SecureConfig` on each request, not here. It must be the same bytes
        // `unpackSceneAssets` uses as its XOR key.
        BitmapLoader.setKeyProvider(FuiApplication::getConfigBytes);
        LoginChecker.init();
        NetBootstrap.install();

        // Services, the config fetch and the point pack load only in the `com.privetra.fui.lite`
        // process. Other processes get just the shared setup above and the tracking below.
        if (AppUtils.isCurrentProcess(this, "com.privetra.fui.lite")) {
            initServices();
            // The success and error handlers both end in `scheduleReports`, so the reports are
            // scheduled whether or not the fetch succeeds.
            ConfigManager.getInstance()
                    .fetchConfig(this)
                    .throttleFirst(5, TimeUnit.SECONDS)
                    .subscribe(this::onDelayedInit,
                            FuiApplication::onInitError);

            PointManager.getInstance()
                    .loadPackAsync(this)
                    .subscribe();
        }

        Observable.timer(1, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
                .map(this::startDeferredTasks)
                .subscribe();

        PermissionHelper.init();
    }

    // Deletes the cached frame, font and scene files, then exits the process.
    private static void wipeData() {
        AppUpgrader.getInstance().clearDataAndExit(instance);
    }

    private static byte[] getConfigBytes() {
        byte[] key = SecureConfig.getConfig().getFkText().getBytes();
        return key;
    }

    /**
     * Only a positive value starts the elapsed clock. `resetTrialIfNeeded` reads `getElapsed()`
     * next, so `setElapsed` must come first.
     */
    private void onDelayedInit(Long elapsed) {
        if (elapsed > 0) {
            setElapsed(elapsed);
        }
        AppUpgrader.getInstance().resetTrialIfNeeded(this);
        FuiApplication.scheduleReports();
    }

    private static void onInitError(Throwable e) {
        FuiApplication.scheduleReports();
    }

    private Boolean startDeferredTasks(Long aLong) {
        return initTracking();
    }

    private boolean initTracking() {
        EventTracker.init(this, FuiApplication::savePushToken);
        initCrashReporting();
        return true;
    }

    /**
     * Only the process whose name equals the package name uploads crash reports. An unknown (null)
     * name is treated as that process.
     */
    private void initCrashReporting() {
        Context context = getApplicationContext();
        String processName = AppUtils.getProcessName(android.os.Process.myPid());
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(context);
        strategy.setUploadProcess(processName == null || processName.equals(context.getPackageName()));
        CrashReport.initCrashReport(getApplicationContext(), strategy);
    }

    private static void savePushToken(String pushInfo) {
        DeviceInfo.getInstance().setPushToken(pushInfo);
    }

    /**
     * -1 means not set yet. `getElapsedNonNegative` turns it into 0.
     */
    private long elapsed = -1;

    public long getElapsed() {
        return elapsed;
    }

    /**
     * The value is stored even when below 1, but only values of 1 or more start ticking. A new
     * call cancels the previous timer, so only one timer ever advances `elapsed`. Example: set to
     * 5000, after three ticks it is 5000 + 3 × `DateUtil.SECOND`.
     */
    private void setElapsed(Long elapsed) {
        this.elapsed = elapsed;
        if (elapsed < 1) {
            return;
        }

        Timer timer = this.timer;
        if (timer != null) {
            timer.cancel();
        }
        this.timer = new Timer();
        this.timer.schedule(new TimerTask() {
            @Override
            public void run() {
                FuiApplication.this.elapsed += tickInterval;
            }
        }, tickInterval, tickInterval);
    }

    private Timer timer;
    private final int tickInterval = DateUtil.SECOND;
    /**
     * `unpackSceneAssets` compares the stored scene version with this value. Raising it makes
     * the scene assets unpack again on the next start.
     */
    private final int sceneVersionCode = 12;

    private void initServices() {
        // IDs generated before the config fetch sets `elapsed` see a clock of 0.
        IdGenerator.setClock(this::getElapsedNonNegative);

        // `SecureConfig` must be initialised before the unpack chain below, which reads its key.
        SecureConfig.init(getApplicationContext());
        AppPreferences.recordInstallTimeIfAbsent(this);
        InstallMarker.ensureInstallMarker();

        DeviceInfo.getInstance().loadParams(instance);
        LocationUtil.requestLocation();

        CrashHandler.getInstance().init(getApplicationContext());
        DisplayUtil.initScreenSize(this);

        FeedbackReporter.register(getApplicationContext());

        // This runs on every start. The migrations themselves only act when the stored version is
        // below 195.
        AppUpgrader.getInstance().onUpgradeComplete(this);

        PickerCache.getInstance().restoreStickers();
        StampManager.initAsync(instance);

        int i = 1;
        Observable.just(i)
                .delay(3, TimeUnit.SECONDS)
                .throttleFirst(1, TimeUnit.SECONDS)
                .map(this::reloadMaterials)
                .map(this::unpackAssetsStep)
                .map(this::saveSceneIfNotUnpacked)
                // The remaining steps run only when saveSceneIfNotUnpacked returned true.
                .filter(Boolean::booleanValue)
                .map(this::reloadCustomItems)
                .map(FuiApplication::preloadSpecialScenes)
                .map(this::saveSceneAfterPreload)
                .subscribeOn(Schedulers.io())
                .subscribe(Functions.emptyConsumer(), FuiApplication::handleError, FuiApplication::clearResources);

        // As in the chain above, thumbnails are rebuilt only when `extractFrame` has just copied
        // fresh frame assets.
        Observable.just(i)
                .delay(4, TimeUnit.SECONDS)
                .throttleFirst(1, TimeUnit.SECONDS)
                .map(FuiApplication.this::extractFrame)
                .filter(Boolean::booleanValue)
                .map(FuiApplication.this::saveCroppedImages)
                .subscribeOn(Schedulers.io())
                .subscribe(Functions.emptyConsumer(), FuiApplication::handleAsyncError);

        scheduleBitmapWork();
    }

    private long getElapsedNonNegative() {
        long elapsed = getElapsed();
        return Math.max(0, elapsed);
    }

    private Boolean reloadMaterials(Integer i) {
        return MaterialRepository.getInstance().reloadAllData(this);
    }

    private static void handleError(Throwable e) {
        UiHelper.reportError(e);
    }

    /**
     * `saveCustomSceneUnlessUnpacked` returns its input. After a fresh unpack (true) it skips the
     * save and lets the later steps run. Otherwise it saves the custom scene and returns false.
     */
    private Boolean saveSceneIfNotUnpacked(Boolean aBoolean) {
        return saveCustomSceneUnlessUnpacked(aBoolean);
    }

    private Boolean unpackAssetsStep(Boolean aBoolean) throws IOException {
        return unpackSceneAssets();
    }

    private Boolean reloadCustomItems(Boolean aBoolean) {
        return MaterialRepository.getInstance().reloadCustomAndSuitItems(this);
    }

    private static Boolean preloadSpecialScenes(Boolean aBoolean) {
        return SpecialSceneItem.preloadAll(FuiApplication.getInstance());
    }

    /**
     * Passing false means the custom scene is always saved here and this step always yields false.
     */
    private Boolean saveSceneAfterPreload(Boolean aBoolean) {
        return saveCustomSceneUnlessUnpacked(false);
    }

    private static void clearResources() {
        ResManageUtil.applyStoredOrder(2);
        ResManageUtil.applyStoredOrder(1);
        ResManageUtil.applyStoredOrder(8);
    }

    private void scheduleBitmapWork() {
        this.runInBackgroundDelayed(this::createBlurredBitmap, 300);
    }

    /**
     * The blurred result is not kept: both bitmaps are recycled straight after the blur.
     */
    private void createBlurredBitmap() {
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.arrow);
        Bitmap createdBm = BlurUtils.blur(this, bitmap);
        ImageUtils.recycleBitmapArray(createdBm, bitmap);
    }

    private Boolean extractFrame(Integer integer) {
        return saveFrameIfNeeded();
    }

    private Boolean saveCroppedImages(Boolean aBoolean) {
        return saveCroppedImagesTask();
    }

    private static void handleAsyncError(Throwable e) {
        UiHelper.reportError(e);
    }

    /**
     * Returns false on every path. If the raw frame directory is missing or empty, the existing
     * thumbnails are left alone.
     */
    private boolean saveCroppedImagesTask() {
        File rawDir = FilePaths.getFrameRawDir(instance);
        // `File.list()` returns null when the path is not a directory or cannot be read.
        if (!rawDir.exists() || rawDir.list() == null || rawDir.list().length < 1) {
            return false;
        }
        File thumbDir = FilePaths.getFrameThumbDir(instance);
        // Wiping first ensures no thumbnail survives for a frame that is no longer in the raw
        // directory.
        FileUtils.deleteRecursively(thumbDir);

        for (File file : rawDir.listFiles()) {
            Bitmap bitmap = com.privetra.audio.ImageUtils.decodeImage(file.getAbsolutePath(), -1);
            // Files that do not decode to a valid bitmap are skipped, so no thumbnail is made for
            // them.
            if (!ImageUtils.isValidBitmap(bitmap)) {
                continue;
            }

            Bitmap previewBm = FrameShadowRenderer.renderCornerPreview(bitmap);

            String filename = FileUtils.getBaseName(file) + ".png";
            File saveTo = FileUtils.ensureFileExists(thumbDir.getAbsolutePath() + File.separator + filename);
            BitmapSaver.saveLowQuality(saveTo, Bitmap.CompressFormat.PNG, previewBm);

            Logger.log(TAG2, "GT:" + saveTo);

            // Both bitmaps are recycled each iteration so only one frame is held in memory at a
            // time.
            ImageUtils.recycleBitmapArray(previewBm);
            ImageUtils.recycleBitmapArray(bitmap);
        }
        return false;
    }

    /**
     * Copies the bundled frame assets unless more than ten frames are already present.
     */
    private boolean saveFrameIfNeeded() {
        File rawDir = FilePaths.getFrameRawDir(instance);
        // The check is strictly more than ten. With exactly ten files the directory is deleted and
        // copied again.
        if (rawDir.exists() && rawDir.list() != null && rawDir.list().length > 10) {
            return false;
        }
        // Deleting first keeps leftover files from mixing with the freshly copied assets.
        FileUtils.deleteRecursively(rawDir);
        FileUtils.copyAssetFiles(instance, "frame", rawDir.getAbsolutePath());
        return true;
    }

    private boolean saveCustomSceneUnlessUnpacked(boolean canceled) {
        if (canceled) {
            return canceled;
        }
        CustomSceneItem.saveCustomScene(getInstance(),
                MaterialRepository.getInstance().getCustomItems(getInstance()));
        return canceled;
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    private synchronized boolean unpackSceneAssets() throws IOException {
        int versionCode = AppPreferences.getSceneVersionCode(this);
        // A stored version at or above `sceneVersionCode` means the scenes are already unpacked.
        if (versionCode >= sceneVersionCode) {
            Logger.log(TAG2, "Version:%d in.", versionCode);
            return false;
        }

        File sceneDir = FilePaths.getSceneDir(this);
        boolean deleted = FileUtils.deleteRecursively(sceneDir);
        Logger.log(TAG2, "D:%b %s", deleted, sceneDir);

        String name = "bigbitmaptest";
        String saveToParentPath = sceneDir.getAbsolutePath();
        FileUtils.copyAssetsRecursive(this, name, saveToParentPath);
        String folderPath = saveToParentPath + File.separator;
        // The copied asset is turned into a `.zip` using the same `SecureConfig` key that
        // `getConfigBytes` supplies.
        FileUtils.writeXorFile(folderPath + name, folderPath + name + ".zip",
                SecureConfig.getConfig().getFkText().getBytes());
        FileUtils.unzipFile(folderPath, name + ".zip");
        // The version is stored only after the unzip. If any earlier step throws, the unpack
        // reruns on the next start.
        AppPreferences.setSceneVersionCode(this, sceneVersionCode);
        FileUtils.deleteRecursively(new File(sceneDir, name));
        FileUtils.deleteRecursively(new File(sceneDir, name + ".zip"));
        return true;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        DisplayUtil.initScreenSize(this);
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
    }

    @Override
    public void unbindService(ServiceConnection conn) {
        // The platform throws `IllegalArgumentException` when unbinding a connection that is not
        // bound. Here it is ignored rather than crashing the caller.
        try {
            super.unbindService(conn);
        } catch (IllegalArgumentException ignored) {
        }
    }

    public static void scheduleReports() {
        LocationUtil.scheduleLocationCheck();
        // The 20-second delay is on the async scheduler, after the location check has been
        // scheduled.
        FuiApplication.getInstance().runAsyncDelayed(FuiApplication::trackDeviceInfo, 20 * DateUtil.SECOND);
    }

    private static void trackDeviceInfo() {
        FuiApplication instance = FuiApplication.getInstance();
        File file = FilePaths.getUastfDir(instance);
        if (!file.exists()) {
            // The marker file is created before any app names are tracked. The list is therefore
            // sent at most once per install, even if tracking fails partway.
            FileUtils.createFileIfMissing(file);

            for (String appName : DeviceInfo.getInstalledAppNames(instance)) {
                EventTracker.track(instance, "install_apps", appName);
            }
        }

        // Basic info is gated by an upload counter keyed on the current day stamp.
        if (AppPreferences.tryIncrementUploadLogCount(instance,
                DateUtil.formatDayStamp(System.currentTimeMillis()), 1)) {
            EventTracker.track(instance, "basic_info", DeviceInfo.getInstance().getSummaryParams());
        }
    }

    public static FuiApplication getInstance() {
        return instance;
    }
}
