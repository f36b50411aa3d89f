/*
 * Drives a download view for one font. setFontId picks the initial display from saved progress and
 * the files on disk. startOrResumeDownload fetches a zip into the app cache, reports progress,
 * then unzips it and installs the font into the fonts directory. Progress is kept in
 * FontsProgressStore while a download runs, so a recreated view shows it as paused; it is removed
 * when the install succeeds or fails. Call setFontId before starting, since the request is built
 * from the stored id.
 */
package com.privetra.download.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.privetra.common.util.FileUtils;
import com.privetra.common.util.view.ToastUtils;
import com.privetra.download.DownloadListener;
import com.privetra.download.DownloadRequestBuilder;
import com.privetra.download.DownloadTask;
import com.privetra.fui.FuiApplication;
import com.privetra.fui.R;
import com.privetra.track.Logger;
import com.privetra.typeface.FontLoader;

import java.io.File;
import java.io.IOException;

public class FontsProgress extends DownloadProgressView {
    /**
     * Downloaded zips are written here, and isFontDownloaded scans it for .txt files named after
     * the font.
     */
    private static final String cacheDir = FuiApplication.getInstance().getCacheDir().getAbsolutePath();
    /**
     * Installed fonts go here, and isFontDownloaded looks for the font file here.
     */
    private static final File fontDir = FontLoader.getFontsDir(FuiApplication.getInstance());

    /**
     * Keeps each id's progress across view instances; a read of -1 means no download is recorded.
     */
    private final FontsProgressStore progressStore = new FontsProgressStore();
    private String fontId;
    /**
     * Assigned only on the first start and never cleared, so later start calls resume this same
     * task, even after completion.
     */
    private DownloadTask downloadTask;

    public FontsProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
    }

    public void setFontId(String fontId) {
        this.fontId = fontId;
        // getState returns only 1, 4 or 5, so with the current getState the default branch is not
        // reached.
        int state = getState(fontId);
        switch (state) {
            case 4: {
                // Saved progress means a download was interrupted, so the view shows it paused at
                // that percentage.
                setPause(progressStore.getProgress(fontId));
                break;
            }
            case 1: {
                showToDownload();
                break;
            }
            case 5: {
                showDownloaded();
                break;
            }
            default:
                throw new RuntimeException("Unknown state:" + state + ", id:" + fontId);
        }
    }

    /**
     * Does nothing if no download has been started in this view.
     */
    public void pauseDownload() {
        DownloadTask task = downloadTask;
        if (task == null) {
            return;
        }
        task.pause();
    }

    /**
     * The first call builds and starts a task. Later calls resume the stored task, which
     * pauseDownload only pauses.
     */
    public void startOrResumeDownload() {
        DownloadTask task = this.downloadTask;
        if (task == null) {
            this.downloadTask = startDownload();
            return;
        }
        task.resume();
    }

    private DownloadTask startDownload() {
        // The view stays in the preparing state until the first progress callback switches it to
        // downloading.
        showPreparing();
        return new DownloadRequestBuilder()
                .setUrl(fontUrl(this.fontId))
                .setDirectory(cacheDir)
                .setFileName(this.getFontFileName(this.fontId) + ".zip")
                .build().start(new DownloadListener() {

                    @Override
                    public void onProgress(long current, long total) {
                        // Dividing as float before scaling keeps the fraction: 512 of 2048 gives
                        // 0.25 * 100 = 25, where integer division would give 0.
                        int progress = (int) ((float) current / total * 100);
                        // View updates go through post, which queues them on the view's UI thread,
                        // and the percentage is saved so a recreated view can show it.
                        FontsProgress.this.post(() -> showProgress(progress));
                        Logger.debug("DownLoad", "onProgress: %s", progress);
                        progressStore.putProgress(fontId, progress);
                    }

                    private void showProgress(int progress) {
                        FontsProgress.this.showDownloading();
                        setCurrentProgress(progress);
                    }

                    @Override
                    public void onFailure(int status, String message) {
                        Logger.debug("DownLoad", "onComplete code:%d, msg:%s", status, message);
                        // Saved progress is left in place here, so a later setFontId for this id
                        // shows the paused state.
                        FontsProgress.this.post(() -> showFailure(status, message));
                    }

                    private void showFailure(int status, String message) {
                        FontsProgress.this.showStopped();

                        // Status 0 only stops the view; any other status also shows the formatted
                        // error with the message appended.
                        if (status != 0) {
                            ToastUtils.showText(String.format(getContext().getString(R.string.unknown_error), status) + ", " + message);
                        }
                    }

                    @Override
                    public void onComplete(File file) {
                        Logger.debug("DownLoad", "onFinish zip: %s", file);

                        // Unzip and install failures are logged and reported, and the view is reset
                        // instead of reporting finished.
                        try {
                            FileUtils.unzipStripRoot(file);
                        } catch (IOException e) {
                            handleInstallFailure(e);
                            return;
                        }

                        // The zip was saved as the font file name plus ".zip", so removing the
                        // suffix gives the extracted font's path in the same directory, e.g.
                        // "a.ttf.zip" becomes "a.ttf".
                        String fileName = file.getName();
                        fileName = fileName.replace(".zip", "");

                        String parentDir = file.getParent();
                        final File ttfFile = new File(parentDir, fileName);
                        Logger.debug("DownLoad", "onFinish ttf: %s", ttfFile);

                        // Install the extracted font
                        try {
                            // Copies from the extracted file into fontDir, where isFontDownloaded
                            // later looks for it.
                            FontLoader.installFontFile(fontDir.getAbsolutePath(), ttfFile);
                        } catch (Exception e) {
                            handleInstallFailure(e);
                            return;
                        }

                        // Saved progress is cleared so the next setFontId checks the installed
                        // file instead of showing paused.
                        FontsProgress.this.post(() -> handleFinish());
                        progressStore.removeProgress(fontId);
                    }

                    private void handleFinish() {
                        ToastUtils.showRes(R.string.download_finish);
                        showDownloaded();
                    }

                    // Clears saved progress, so the next setFontId falls back to checking the
                    // disk.
                    private void handleInstallFailure(Exception e) {
                        Logger.error("DownLoad", e);
                        FontsProgress.this.post(() -> {
                            FontsProgress.this.showStopped();
                            ToastUtils.showText(String.valueOf(e));
                        });
                        progressStore.removeProgress(fontId);
                    }

                    @Override
                    public void onError(Throwable t) {
                        // Only logs; the view keeps whatever state it last showed.
                        Logger.error("DownLoad", t);
                    }
                });
    }

    private static String fontUrl(String fontId) {
        return buildFontUrl(fontId);
    }

    private static String buildFontUrl(String fontId) {
        // The remote key matches the local zip name, the font file name plus ".zip".
        String key = getFontFileName(fontId) + ".zip";
        return "https://media.app.example/fonts/" + 1 + "/" + key;
    }

    /**
     * Returns 5 for an empty id or an installed font, 1 when nothing is saved and the font is
     * absent, and 4 whenever progress is saved, without checking the disk.
     */
    private int getState(String fontId) {
        if (TextUtils.isEmpty(fontId)) {
            return 5;
        }
        if (progressStore.getProgress(fontId) < 0) {
            // is downloaded?
            if (isFontDownloaded(fontId)) {
                return 5;
            } else {
                return 1;
            }
        } else {
            return 4;
        }
    }

    /**
     * A font counts as downloaded when it has no file name or name suffix, or when its file exists
     * non-empty in fontDir and the cache holds no .txt file starting with its file name.
     */
    public static boolean isFontDownloaded(String fontId) {
        String fileName = getFontFileName(fontId);
        if (TextUtils.isEmpty(fileName)) {
            return true;
        }

        String fontFileName = FontLoader.getNameSuffix(fileName);
        if (TextUtils.isEmpty(fontFileName)) {
            return true;
        }

        if (!FileUtils.isNonEmptyFile(fontDir + File.separator + fontFileName)) {
            return false;
        }

        // listFiles returns null when the cache directory is missing or unreadable, which counts
        // as not downloaded.
        File[] files = new File(cacheDir).listFiles();

        if (files == null) {
            return false;
        }
        for (File file : files) {
            String cName = file.getName();
            if (cName != null && cName.startsWith(fileName)
                    && cName.endsWith(".txt")) {
                return false;
            }
        }
        return true;
    }

    /**
     * Maps known ids to font file names; id 100 has none, and unknown ids get a non-empty
     * "UnFound:" name, so isFontDownloaded still checks the disk for them.
     */
    private static String getFontFileName(String fontId) {
        if (String.valueOf(100).equals(fontId)) {
            return null;
        } else if (String.valueOf(111).equals(fontId)) {
            return "f_2_111_0.008_0_3_yizhangfangzhuan.TTF";
        } else if (String.valueOf(112).equals(fontId)) {
            return "f_1_112_0.04_-0.15_5_fangzhengxiaozhuan.ttf";
        } else if (String.valueOf(113).equals(fontId)) {
            return "f_0_113_0.05_-0.2_4_jinwendazhuan.ttf";
        } else if (String.valueOf(120).equals(fontId)) {
            return "f_3_120_0.02_-0.07_3_zikutanghuangziyuankaiti.ttf";
        } else if (String.valueOf(121).equals(fontId)) {
            return "f_4_121_0.028_-0.07_3_shoujinti.ttf";
        } else if (String.valueOf(122).equals(fontId)) {
            return "f_5_122_0.03_-0.2_2_qigongjianti.TTF";
        } else if (String.valueOf(131).equals(fontId)) {
            return "f_6_131_0.05_-0.15_0_FangZhengJingLei.ttf";
        } else if (String.valueOf(132).equals(fontId)) {
            return "f_7_132_0.01_-0.15_0_HanYiLeMiao.ttf";
        } else if (String.valueOf(141).equals(fontId)) {
            return "f_8_141_0.05_-0.08_2.5_wawati.ttf";
        } else if (String.valueOf(142).equals(fontId)) {
            return "f_9_142_0_-0.08_0_HanYiShangWei.ttf";
        } else if (String.valueOf(151).equals(fontId)) {
            return "f_10_151_0_-0.2_0_XiaoGuiDangJiaPinYin.TTF";
        } else {
            return "UnFound:" + fontId;
        }
    }
}
