/*
 * Caches audio files in an audio folder under the app's files directory and looks each one up by
 * the last path segment of its URL. loadAudio wraps fetchToCache in an Observable, which emits an
 * existing non-empty cached file or else starts a download into that folder. A static set stops a
 * second download of a URL that is still pending. The same folder holds generated mix and play
 * output files, and a duration can be read back from the digits after the last d in a URL's name.
 */
package com.privetra.audio;

import android.text.TextUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import com.privetra.base.IdGenerator;
import com.privetra.common.util.FileUtils;
import com.privetra.common.util.toast.ToastUtils;
import com.privetra.fui.FuiApplication;
import com.privetra.fui.R;
import com.privetra.net.Downloader;
import com.privetra.track.Logger;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

public class AudioCache {
    static String TAG = "AudioCache";

    /**
     * URLs with a download in flight: an entry is added before the download starts and removed on
     * success or on error.
     */
    private static volatile Set<String> pendingUrls = new HashSet<>();

    /**
     * The emitter receives the cached or downloaded file, or the download error. It is not called
     * on a duplicate pending URL.
     */
    public static Observable<File> loadAudio(final String url) {
        return Observable.create((ObservableOnSubscribe<File>) emitter -> fetchToCache(url, emitter));
    }

    private static void fetchToCache(final String url, final ObservableEmitter<File> emitter) {
        final File cacheFile = getCacheFile(url);
        if (FileUtils.isNonEmptyFile(cacheFile)) {
            Logger.debug(TAG, "Hit cache: %s, size:%s", cacheFile.getName(), FileUtils.formatFileSize(cacheFile));
            emitter.onNext(cacheFile);
            return;
        }

        // The start time is used only for the elapsed time in the success log.
        final long startedAt = System.currentTimeMillis();
        if (pendingUrls.contains(url)) {
            return;
        }
        pendingUrls.add(url);

        // Downloads into the cache folder; the callback passes the result to the emitter and
        // clears the pending entry.
        Downloader.getInstance().download(url, getCacheDir().getAbsolutePath(), new Downloader.DownloadCallback() {
            @Override
            public void onDownloaded(final File file, long elapsedMillis) {
                Logger.debug(TAG, "Fetched: %s, size:%s in: %dms from: %s", file.getName(), FileUtils.formatFileSize(file), System.currentTimeMillis() - startedAt, url);
                emitter.onNext(file);
                pendingUrls.remove(url);
            }

            @Override
            public void onDownloadError(Exception e) {
                pendingUrls.remove(url);
                // On error a toast is shown and the error is passed to the emitter.
                ToastUtils.showTextRes(R.string.fetch_failed);
                emitter.onError(e);
            }
        });
    }

    public static File getMixFile() {
        return createOutputFile("m");
    }

    public static File getPlayFile() {
        return createOutputFile("p");
    }

    private static File createOutputFile(String prefix) {
        // The name is the prefix followed by the next generated id, for example m and then the id
        // for a mix file; mkdirs makes sure the audio folder exists.
        final File file = new File(getCacheDir() + File.separator + prefix + IdGenerator.nextId());
        file.getParentFile().mkdirs();
        return file;
    }

    public static void deleteCache(String url) {
        final File cacheLocalFile = getCacheFile(url);
        // Only an existing non-empty cached file is deleted; a missing or empty one is left alone.
        if (!FileUtils.isNonEmptyFile(cacheLocalFile)) {
            return;
        }
        FileUtils.deleteFiles(cacheLocalFile);
    }

    public static long getCachedDuration(String url) {
        final String name = Downloader.lastPathSegment(url);
        if (TextUtils.isEmpty(name)) {
            return 0;
        }

        // Takes the text after the last d, the suffix renameWithDuration appends: a name ending
        // d4500 gives 4500. With no d at all, lastIndexOf is -1, so the whole name is parsed. Text
        // that is not a number gives 0.
        final String durationString = name.substring(name.lastIndexOf("d") + 1);
        try {
            return Long.parseLong(durationString);
        } catch (NumberFormatException ignored) {
        }
        return 0;
    }

    private static File getCacheFile(String url) {
        final String name = Downloader.lastPathSegment(url);
        return findFileByName(name);
    }

    private static File findFileByName(String name) {
        // A null or empty name yields no file.
        if (TextUtils.isEmpty(name)) {
            return null;
        }

        // listFiles returns null when the folder is missing or cannot be read, which also yields
        // no file.
        final File[] fileArr = getCacheDir().listFiles();
        if (null == fileArr) {
            return null;
        }

        for (final File file : fileArr) {
            // Matches the whole file name exactly.
            if (null != file && file.exists() && file.getName().equals(name)) {
                return file;
            }
        }

        return null;
    }

    private static File getCacheDir() {
        return new File(FuiApplication.getInstance().getFilesDir(), "audio");
    }
}
