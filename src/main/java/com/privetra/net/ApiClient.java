/*
 * Performs HTTP GET and JSON POST requests with OkHttp, either blocking or through RxJava, and
 * feeds request failures into a per-URL circuit breaker held by NetToggleManager. The async
 * methods record the call with EventTracker, run the blocking doGet or doPost on the computation
 * scheduler, and deliver the body text or the error to a TextCallback on the Android main thread.
 * Before each intercepted request, checkNetToggle may refuse the URL. After an async failure,
 * reportError logs it with its duration and, while the device is online, marks the URL as failed.
 * get and fetchObject use a client without the signing interceptor and skip the breaker.
 */
package com.privetra.net;

import android.content.Context;

import com.privetra.common.util.ContextHolder;
import com.privetra.common.util.NetworkUtil;
import com.privetra.common.util.PersistUtil;
import com.privetra.localoger.cache.ThrowsLogger;
import com.privetra.nettoggle.NetToggleManager;
import com.privetra.track.ApiType;
import com.privetra.track.Logger;
import com.privetra.track.analytics.EventTracker;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.internal.functions.Functions;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class ApiClient {

    /**
     * Content type of doPost bodies, which are the Gson-serialized param.
     */
    public static final MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");

    public static final MediaType MARKDOWN_MEDIA_TYPE = MediaType.parse("text/x-markdown; charset=utf-8");

    /**
     * Same timeouts as interceptedClient but without SignInterceptor; used by get and fetchObject
     * and handed out by getPlainClient.
     */
    private static final OkHttpClient plainClient = new OkHttpClient.Builder()

            .connectTimeout(10L, TimeUnit.SECONDS)
            .writeTimeout(10L, TimeUnit.SECONDS)
            .readTimeout(30L, TimeUnit.SECONDS)
            .build();

    /**
     * Every request built by doGet and doPost goes through SignInterceptor before being sent.
     */
    private static final OkHttpClient interceptedClient = new OkHttpClient.Builder()
            .connectTimeout(10L, TimeUnit.SECONDS)
            .writeTimeout(10L, TimeUnit.SECONDS)
            .readTimeout(30L, TimeUnit.SECONDS)
            .addInterceptor(new SignInterceptor())
            .build();

    public static OkHttpClient getPlainClient() {
        return plainClient;
    }

    public static void markRequestStart(Context ctx, int apiType) {
        EventTracker.trackApiCall(ctx, apiType);
    }

    /**
     * Fire-and-forget GET: the url is fetched on a computation thread and the callback, which may
     * be null, runs on the main thread. param is not put into the request; it is only passed to
     * checkNetToggle and written into the error report.
     */
    public static <T> void getAsync(final Context ctx, final String url, final int apiType, final T param, final TextCallback callback) {
        markRequestStart(ctx, apiType);
        // The start time is taken before subscribing, so the reported duration covers scheduling
        // as well as the request.
        final long[] stamps = new long[]{System.currentTimeMillis()};
        Observable.fromCallable((Callable<String>) () -> doGet(url, param))
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .throttleFirst(1L, TimeUnit.SECONDS)

                .subscribe(r -> {
                    if (callback == null) {
                        Functions.emptyConsumer();
                    } else {
                        callback.onText(r);
                    }
                }, throwable -> {
                    if (callback != null) {
                        callback.onThrowable(throwable);
                    }
                    // Runs for every error, including a refusal thrown by checkNetToggle, so while
                    // online each one marks the url as failed.
                    reportError(ctx, apiType, url, param, throwable, stamps[0]);
                });
    }

    /**
     * Blocks the calling thread. A response not successful becomes an IOException carrying the
     * response's string form.
     */
    private static <T> String doGet(final String url, T param) throws IOException {

        // Throws before any network I/O when the breaker refuses this url, and that exception
        // reaches the subscriber's error branch.
        checkNetToggle(url, param);
        final Request request = new Request.Builder().url(url).build();
        final Response response = interceptedClient.newCall(request).execute();
        if (!response.isSuccessful()) {
            // The body is closed here because it is never read on this path; on success, string()
            // reads and closes it.
            response.close();
            // The message is Response.toString(), which carries the protocol, code, message and
            // url but not the body.
            throw new IOException(String.valueOf(response));
        }
        return response.body().string();
    }

    /**
     * Same flow as getAsync, except that param is serialized to JSON and sent as the request body.
     */
    public static <T> void postAsync(final Context ctx, final String url, final int apiType, final T param, final TextCallback callback) {
        markRequestStart(ctx, apiType);
        final long[] stamps = new long[]{System.currentTimeMillis()};
        Observable.fromCallable((Callable<String>) () -> doPost(url, param))
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .throttleFirst(1L, TimeUnit.SECONDS)

                .subscribe(r -> {
                    if (callback == null) {
                        Functions.emptyConsumer();
                    } else {
                        callback.onText(r);
                    }
                }, throwable -> {
                    if (callback != null) {
                        callback.onThrowable(throwable);
                    }
                    reportError(ctx, apiType, url, param, throwable, stamps[0]);
                });
    }

    /**
     * Public and blocking, so a caller already on a worker thread can post without the callback
     * flow; it still passes through checkNetToggle, but failures thrown here are not reported.
     */
    public static <T> String doPost(final String url, T param) throws IOException {

        checkNetToggle(url, param);
        // With Gson, a null param serializes to the JSON text null.
        final String jsonObject = PersistUtil.gson.toJson(param);
        RequestBody requestBody = RequestBody.create(JSON_MEDIA_TYPE, jsonObject);
        Request request = new Request.Builder().url(url).post(requestBody).build();

        Response response = interceptedClient.newCall(request).execute();
        if (!response.isSuccessful()) {
            response.close();
            throw new IOException(String.valueOf(response));
        }
        return response.body().string();
    }

    private static <T> void checkNetToggle(final String url, final T param) {
        // While offline the breaker is not consulted, so the request goes ahead and fails on its
        // own.
        if (!NetworkUtil.isNetworkConnected(ContextHolder.getContext())) {
            return;
        }

        // isAllowed is evaluated first and, when it passes, also records the url as enabled;
        // NetConfig.isConfigured is only asked when the breaker refuses.
        if (!NetToggleManager.getInstance().isAllowed(url) && !NetConfig.isConfigured(url)) {
            throw new RuntimeException("OLM");
        }
    }

    public static <T> void reportError(final Context ctx, final int apiType, final String url,
                                       final T param, Throwable throwable, final long startMillis) {
        // Tags for the api_error event: the ApiType constant name for apiType, param's toString or
        // "null", the throwable's string form, and the milliseconds elapsed since startMillis.
        Map<String, String> tagMap = new HashMap<>();
        tagMap.put("type", PersistUtil.findConstantName(apiType, ApiType.class));
        final String paramStr = param == null ? "null" : param.toString();
        tagMap.put("param", paramStr);
        tagMap.put("throw", String.valueOf(throwable));
        tagMap.put("duration", String.valueOf(System.currentTimeMillis() - startMillis));
        EventTracker.trackEvent(ctx, "api_error", tagMap);
        ThrowsLogger.getInstance().logThrowable(throwable);
        Logger.logThrowable("NetApi", throwable, "");

        // Offline failures are logged but not counted against the url, so losing connectivity does
        // not push the breaker toward its limit.
        if (!NetworkUtil.isNetworkConnected(ctx)) {
            return;
        }
        NetToggleManager.getInstance().markFailed(url);
    }

    /**
     * Blocking GET on plainClient, with no signing, no breaker check and no event tracking.
     */
    public static String get(final String url) throws IOException {
        Request request = new Request.Builder().url(url).build();
        Response response = plainClient.newCall(request).execute();
        if (!response.isSuccessful()) {
            response.close();
            throw new IOException(String.valueOf(response));
        }
        return response.body().string();
    }

    /**
     * Returns null when the response is not successful or an IOException occurs. Anything else thrown by the call or
     * the parse propagates.
     */
    public static <T> T fetchObject(final Class<T> clazz, final String url) {
        final Request request = new Request.Builder().url(url).build();
        try {
            final Response response = getPlainClient().newCall(request).execute();
            if (!response.isSuccessful()) {
                response.close();
                return null;
            }
            String result = response.body().string();
            return PersistUtil.gson.fromJson(result, clazz);
        } catch (final IOException e) {
            return null;
        }
    }
}
