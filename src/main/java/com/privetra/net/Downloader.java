/*
 * Downloads a URL asynchronously with one shared OkHttpClient and streams the response body into a
 * file under a given directory. The result, the file and its length or the error, goes to
 * DownloadCallback on OkHttp's background thread. The file name comes from the URL's last path
 * segment, or from the Content-Disposition header when tryAttachmentName is set. resolveInDir
 * rejects any name whose canonical path leaves the directory.
 */
package com.privetra.net;

import android.text.TextUtils;

import com.privetra.common.image.DateUtil;
import com.privetra.common.util.FileUtils;
import com.privetra.track.Logger;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLDecoder;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okio.BufferedSink;
import okio.Okio;

public class Downloader {

    public static String TAG = Downloader.class.getSimpleName();
    private final OkHttpClient client;

    /**
     * Both methods are called from the thread that completes the HTTP call, not the UI thread.
     */
    public interface DownloadCallback {
        void onDownloaded(File downloaded, long bytes);

        void onDownloadError(Exception e);
    }

    public static Downloader getInstance() {
        return DownloaderHolder.INSTANCE;
    }

    private Downloader() {
        this.client = new OkHttpClient();
    }

    // download without request params.
    public void download(final String targetUrl, final String parentDir, final DownloadCallback callback) {
        downloadInternal(targetUrl, parentDir, false, callback);
    }

    /**
     * tryAttachmentName chooses header-based naming over the URL's last segment.
     */
    private void downloadInternal(final String targetUrl, final String parentDir, final boolean tryAttachmentName, final DownloadCallback callback) {
        Logger.log(TAG, "%s to %s, %b", targetUrl, parentDir, tryAttachmentName);
        final Request request = new Request.Builder().url(targetUrl).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onDownloadError(e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // A non-successful status becomes an IOException, so it reaches
                    // onDownloadError through the same catch as other failures.
                    if (!response.isSuccessful()) {
                        throw new IOException("Unexpected response code: " + response.code());
                    }
                    // For example, a URL ending in /files/a.zip gives a.zip. A header name such as
                    // ../x would resolve outside parentDir and be rejected here.
                    final File fileToWrite = resolveInDir(parentDir,
                            tryAttachmentName ? fileNameFromResponse(response) : lastPathSegment(targetUrl));
                    FileUtils.deleteRecursively(fileToWrite);
                    FileUtils.createFileWithParents(fileToWrite);
                    Logger.log(TAG, "F:%s", fileToWrite);
                    final long start_copy = System.currentTimeMillis();

                    // writeAll drains the whole body into the file. The finally closes the sink
                    // even if the copy fails.
                    final BufferedSink sink = Okio.buffer(Okio.sink(fileToWrite));
                    try {
                        sink.writeAll(response.body().source());
                    } finally {
                        sink.close();
                    }

                    final long end_copy = System.currentTimeMillis();
                    Logger.log(TAG, "D cost:%s, s:%s", DateUtil.formatDuration(start_copy, end_copy), FileUtils.formatFileSize(fileToWrite));
                    // Runs after the sink is closed, so the length is the final size. If the
                    // callback throws, the catch below then also calls onDownloadError.
                    callback.onDownloaded(fileToWrite, fileToWrite.length());

                    final long end_cb = System.currentTimeMillis();
                    Logger.log(TAG, "Nif c:%s.", DateUtil.formatDuration(end_copy, end_cb));
                } catch (final Exception e) {
                    Logger.log(TAG, e, "");
                    callback.onDownloadError(e);
                } finally {
                    // Closes the body on every path, including a bad status.
                    response.body().close();
                }
            }
        });
    }

    /**
     * The target's canonical path must start with the directory's canonical path plus a trailing
     * separator. Without that separator, a sibling such as /data/dl2 would pass as inside
     * /data/dl. Otherwise an IOException is thrown.
     */
    private static File resolveInDir(final String parentDir, final String name) throws IOException {
        final File target = new File(parentDir, name);
        String basePath = new File(parentDir, ".").getCanonicalPath();
        if (!basePath.endsWith(File.separator)) {
            basePath = basePath + File.separator;
        }
        if (!target.getCanonicalPath().startsWith(basePath)) {
            throw new IOException("Invalid file name: " + name);
        }
        return target;
    }

    /**
     * Uses default.zip when the header is absent or has no filename parameter.
     */
    private String fileNameFromResponse(final Response response) {
        String name = fileNameFromHeader(response);
        return name == null ? "default.zip" : name;
    }

    private static String fileNameFromHeader(final Response response) {
        return parseFileName(response.header("Content-Disposition"));
    }

    /**
     * URL-decodes the header as UTF-8 before parsing. Returns null for a missing or empty header.
     */
    public static String fileNameFromConnection(final HttpURLConnection connection) throws UnsupportedEncodingException {
        String contentDispositionValue = connection.getHeaderField("Content-Disposition");
        if (TextUtils.isEmpty(contentDispositionValue)) {
            return null;
        }
        contentDispositionValue = URLDecoder.decode(contentDispositionValue, "UTF-8");
        return parseFileName(contentDispositionValue);
    }

    /**
     * Returns everything after the first "filename=" untouched. For example, attachment;
     * filename=a.zip yields a.zip, but any quotes or later parameters stay in the result.
     */
    private static String parseFileName(final String contentDispositionValue) {
        if (TextUtils.isEmpty(contentDispositionValue)) {
            return null;
        }
        final String fileNamePrefix = "filename=";
        final int indexOfParameterValue = contentDispositionValue.indexOf(fileNamePrefix);
        if (indexOfParameterValue < 0) {
            return null;
        }
        return contentDispositionValue.substring(fileNamePrefix.length() + indexOfParameterValue);
    }

    /**
     * Takes the substring after the last slash. With no slash, lastIndexOf gives -1 and the whole
     * string is returned. A trailing slash gives an empty name.
     */
    public static String lastPathSegment(final String url) {
        if (url == null) {
            return "";
        }
        final int lastSlash = url.lastIndexOf("/");
        return url.substring(lastSlash + 1);
    }

    private static final class DownloaderHolder {
        private static final Downloader INSTANCE = new Downloader();
    }

}
