package com.privetra.fui;

import android.content.Context;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import com.privetra.account.AccountManager;
import com.privetra.account.AccountStorage;
import com.privetra.common.util.FileUtils;
import com.privetra.common.util.FrequencyLimiter;
import com.privetra.download.ui.FontsProgressStore;
import com.privetra.fui.bz.main.bottom.template.entity.RecTemplate;
import com.privetra.fui.net.dialog.DialogUtil;
import com.privetra.fui.net.entity.product.ProductManager;
import com.privetra.fui.net.upgrade.UpgradeChecker;
import com.privetra.fui.utils.FilePaths;
import com.privetra.fui.utils.prefs.AppPreferences;
import com.privetra.typeface.FontLoader;
import com.privetra.typeface.TypefaceFontStore;

class AppUpgrader {
    private AppUpgrader() {
    }

    public static AppUpgrader getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private static final class SingletonHolder {
        private static final AppUpgrader INSTANCE = new AppUpgrader();
    }

    /**
     * The process exits right after the deletion, so nothing after this call runs.
     */
    void clearDataAndExit(Context context) {
        FileUtils.deleteFiles(FilePaths.getFrameRawDir(context),
                FilePaths.getFrameThumbDir(context),
                FontLoader.getFontsDir(context),
                FilePaths.getSceneDir(context));
        System.exit(0);
    }

    public void onUpgradeComplete(Context context) {
        ProductManager.getInstance().cleanOldFiles(context);
        migrateFromVersion(context);
    }

    /**
     * Rate-limited against the elapsed clock, which is still -1 if the config fetch never set it.
     */
    public void resetTrialIfNeeded(Context context) {
        FrequencyLimiter.LimitKey key = FrequencyLimiter.LimitKey.ResetTrial;
        long elapsed = FuiApplication.getInstance().getElapsed();
        if (!FrequencyLimiter.tryConsumeAt(key, elapsed)) return;
        Observable.fromCallable(() -> prefetchConfigs(context))
                .subscribeOn(Schedulers.io())
                .subscribe();
    }

    private AppUpgrader prefetchConfigs(Context context) {
        DialogUtil.clearOrderDir(context, 300L);
        DialogUtil.clearOrderDir(context, 1000L);
        DialogUtil.clearOrderDir(context, 5010L);
        return this;
    }

    private void migrateFromVersion(Context context) {
        int lastVersionCode = AppPreferences.getLastVersionCode(context);
        // 195 is the current version. It is stored whatever happens, so each migration step runs
        // at most once per upgrade.
        int version = 195;
        if (lastVersionCode < version) {
            applyMigrations(lastVersionCode, version);
        }
        AppPreferences.setLastVersionCode(context, version);
    }

    /**
     * Each check is independent and they are ordered by version. Example: a previous version of
     * 130 runs the steps for 130, 184, 193 and 194.
     */
    private void applyMigrations(int lastVer, int newVer) {
        // Only versions 47 and 48 exactly clear the stored account. Any other version skips this
        // step.
        if (lastVer == 47 || lastVer == 48) {
            AccountStorage.setAccount(FuiApplication.getInstance(), null);
        }

        if (lastVer <= 63) {
            AppPreferences.setShaderBackground(FuiApplication.getInstance(), true);
        }
        if (lastVer <= 65) {
            AppPreferences.setHighlightPhoto(FuiApplication.getInstance(), false);
        }
        if (lastVer <= 66) {
            FileUtils.deleteRecursively(FilePaths.getFrameRawDir(FuiApplication.getInstance()));
        }
        if (lastVer <= 102) {
            AccountManager.getInstance().getSession().clear(FuiApplication.getInstance());
        }
        if (lastVer <= 130) {
            clearDownloadCache();
        }
        if (lastVer <= 184) {
            RecTemplate.deleteRecFiles();
        }
        if (lastVer <= 193) {
            UpgradeChecker.logout(FuiApplication.getInstance());
        }
        if (lastVer <= 194) {
            clearDownloadCache();
        }
    }

    private void clearDownloadCache() {
        FontsProgressStore.clearProgress();
        TypefaceFontStore.setFontsPref(FuiApplication.getInstance(), null);
        FileUtils.deleteFiles(FontLoader.getFontsDir(FuiApplication.getInstance()));
    }
}
