/*
 * Uploads an UploadTask's file to Qiniu cloud storage through one shared UploadManager, fetching
 * and caching an upload token from the app's API when needed. upload checks the task and calls
 * doUpload with a budget of 2; each token fetch spends one unit and, on success, stores the token
 * in AppPreferences and re-enters doUpload, so a cached valid token lets the put start at once.
 * Qiniu's progress and completion handlers forward to the task's callback. Completion and each
 * error exit inside doUpload and requestToken delete the task's compressed copy of the file.
 */
package com.privetra.fui.net.upload.qiniu;

import android.content.Context;
import android.text.TextUtils;

import com.privetra.common.util.FileUtils;
import com.privetra.common.util.PersistUtil;
import com.privetra.common.util.ui.ToastUtils;
import com.privetra.fui.net.FuiApi;
import com.privetra.fui.net.upload.qiniu.task.UploadTask;
import com.privetra.fui.utils.UiHelper;
import com.privetra.fui.utils.prefs.AppPreferences;
import com.privetra.net.LoadingHelper;
import com.privetra.net.ResultCallback;
import com.privetra.net.result.Result;
import com.privetra.net.result.ResultCodeHandler;
import com.privetra.track.Logger;
import com.privetra.track.analytics.EventTracker;
import com.google.gson.reflect.TypeToken;
import com.qiniu.android.common.FixedZone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;

import java.lang.reflect.Type;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description: 文件上传工具类
 */
public class QiniuUploader {

    /**
     * Shared by every upload, since the class exists only as the single holder instance.
     */
    private UploadManager uploadManager;

    private QiniuUploader() {
        // Sets the connect and response timeouts and pins uploads to FixedZone.zone2 rather than
        // letting the SDK pick a zone.
        Configuration configuration = new Configuration.Builder()
                .connectTimeout(10)
                .responseTimeout(60)
                .zone(FixedZone.zone2)
                .build();

        uploadManager = new UploadManager(configuration);
    }

    /**
     * Holder idiom: the JVM creates the instance on the first getInstance call, and class
     * initialization makes that creation thread-safe.
     */
    private static final class SingletonHolder {
        private static final QiniuUploader instance = new QiniuUploader();
    }

    public static QiniuUploader getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * retry is how many token fetches remain. Example: upload passes 2; with no cached token it
     * fetches with 1 and re-enters with 1; if that token is invalid it fetches with 0, and the
     * re-entry with 0 ends with error 11.
     */
    private void doUpload(final Context context, final UploadTask task, final int retry) {
        if (task == null) return;

        if (retry <= 0) {
            showError("Retry End", null);
            task.notifyError(11);
            deleteCompressedCopy(task);
            return;
        }

        // Without a connection it fails with 12 before reading or fetching a token.
        if (!UiHelper.isNetworkConnected(context)) {
            task.notifyError(12);
            deleteCompressedCopy(task);
            return;
        }

        // The token is cached as Token JSON; an empty cache or a Token whose valid() is false
        // triggers a fetch instead of an upload.
        String tokenCache = AppPreferences.getQiniuToken(context);
        if (TextUtils.isEmpty(tokenCache)) {
            requestToken(context, task, retry - 1);
            return;
        }

        Token token = PersistUtil.gson.fromJson(tokenCache, Token.class);
        if (!token.valid()) {
            requestToken(context, task, retry - 1);
            return;
        }

        Map<String, String> params = task.getParams();
        // UploadTask always adds md5, raw_size and x:type, plus x:width and x:height only for a
        // readable image, so a non-image with nothing added through onParams has 3 entries and
        // fails here with 13.
        if (params.size() < 5) {
            task.notifyError(13);
            deleteCompressedCopy(task);
            return;
        }

        // file_name becomes the object key and is removed from the task's own map, so it is not
        // sent as an upload parameter.
        String key = params.get("file_name");
        params.remove("file_name");

        Logger.info("QiNiu", "param:" + params);

        // Dismissed in onComplete once the SDK calls back.
        LoadingHelper.startCancelableLoading(context);
        UploadOptions options;
        // The remaining params go out as upload parameters, with no MIME type, CRC checking off,
        // progress routed to onProgress and no cancellation signal.
        options = new UploadOptions(params, null, false, (key1, percent) -> onProgress(task, key1, percent), null);
        uploadManager.put(task.getFile(), key, token.vale, (key1, info, res) -> onComplete(context, task, key1, info, res), options);
    }

    private static void onProgress(UploadTask task, String key, double percent) {
        task.notifyProgress(percent);
    }

    /**
     * Reports finish for any server reply; success or failure is decided by the caller from the
     * parsed code.
     */
    private static void onComplete(Context context, UploadTask task, String key, ResponseInfo info, JSONObject res) {
        LoadingHelper.dismissLoadingDelayed(context);

        Logger.info("QiNiu", "Finish in:" + info.duration + ", sent:" + FileUtils.formatFileSize(info.sent) + ", res:" + res);

        int code = parseResultCode(res);
        task.notifyFinish(code, res);

        Logger.info("QiNiu", task.getFile().getAbsolutePath());
        if (task.isCompressed()) {
            FileUtils.deleteRecursively(task.getFile());
        }
    }

    /**
     * Example: {"code":"0"} gives 0, and {"code":200} gives 200 because getString coerces numbers;
     * a non-numeric code gives 15, no code gives 14 and a null body gives 16.
     */
    private static int parseResultCode(JSONObject res) {
        if (res == null) return 16;
        try {
            String code = res.getString("code");
            int c = Integer.parseInt(code);
            return c;
        } catch (JSONException e) {
            return 14;
        } catch (NumberFormatException e) {
            return 15;
        }
    }

    public void upload(Context context, final UploadTask task) {
        if (task == null) return;

        // An invalid task fails with 10 before any network work.
        if (!task.isValid()) {
            task.notifyError(10);
            return;
        }

        doUpload(context, task, 2);
    }

    private void requestToken(final Context context, final UploadTask task, final int retry) {
        FuiApi.getInstance().fetchQiniuToken(context, new ResultCallback() {
            @Override
            public void onSuccess(String s) {
                // A TypeToken carries the generic Result<String> type into Gson.
                Type type = new TypeToken<Result<String>>() {
                }.getType();
                Result<String> result = PersistUtil.gson.fromJson(s, type);
                // An unparseable reply is reported with its raw text and fails the task with 9.
                if (result == null) {
                    EventTracker.report(context, s);
                    showError("Token Empty", null);
                    task.notifyError(9);
                    deleteCompressedCopy(task);
                    return;
                }

                int code = result.getCode();
                switch (code) {
                    // retry is passed unchanged because the caller already spent a unit before
                    // fetching.
                    case 0: {
                        Logger.info("QiNiu", "Token received");
                        Token token = new Token(result.getData());
                        AppPreferences.setQiniuToken(context, PersistUtil.gson.toJson(token));
                        doUpload(context, task, retry);
                        break;
                    }
                    default: {
                        // When ResultCodeHandler handles the code, the task gets no error
                        // callback; otherwise it fails with 7 and shows a toast.
                        boolean handled = ResultCodeHandler.handleResultCode(code);
                        if (!handled) {
                            task.notifyError(7);
                            showError("Token code:" + code, null);
                        }
                        deleteCompressedCopy(task);
                        break;
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                // A failed token request fails the task with 8.
                Logger.error("QiNiu", e, "");
                task.notifyError(8);
                deleteCompressedCopy(task);
            }
        });
    }

    /**
     * Only a compressed copy is deleted, so a file used as is stays in place.
     */
    private static void deleteCompressedCopy(UploadTask task) {
        if (task.isCompressed()) {
            FileUtils.deleteRecursively(task.getFile());
        }
    }

    /**
     * The throwable's text is appended when one is given.
     */
    private static void showError(String msg, Throwable e) {
        if (e != null) msg += e;
        ToastUtils.show(msg);
    }
}
