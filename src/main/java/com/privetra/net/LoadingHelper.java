/*
 * Adapts a ResultCallback into the TextCallback that the ApiClient async methods expect,
 * optionally showing LoadingActivity while the request is in flight. A non-silent wrapper starts a
 * cancelable LoadingActivity as soon as it is created. On either outcome it posts the activity's
 * close 500 later through DelayedRunner, then forwards the result or the error. Silent wrappers
 * only forward.
 */
package com.privetra.net;

import android.content.Context;
import android.content.Intent;

public class LoadingHelper {

    public LoadingHelper() {
    }

    public TextCallback wrapWithLoading(final Context context, final ResultCallback callback) {
        return wrapCallback(context, false, callback);
    }

    public TextCallback wrapSilently(final Context context, final ResultCallback callback) {
        return wrapCallback(context, true, callback);
    }

    /**
     * Create the wrapper right before issuing the request, because the loading screen opens here
     * and not when the request starts.
     */
    public TextCallback wrapCallback(final Context context, final boolean silent, final ResultCallback callback) {
        if (!silent) {
            startCancelableLoading(context);
        }
        return new TextCallback() {
            @Override
            public void onText(final String resultString) {
                dismiss();
                if (callback != null) {
                    callback.onSuccess(resultString);
                }
            }

            @Override
            public void onThrowable(final Throwable ex) {
                dismiss();
                if (callback != null) {
                    callback.onError(ex);
                }
            }

            // Shared by both outcomes; the silent flag captured at creation decides whether a
            // close is scheduled, so each onText or onThrowable call posts at most one close.
            private void dismiss() {
                if (!silent) {
                    dismissLoadingDelayed(context);
                }
            }
        };
    }

    public static void setLoadingText(final Context ctx, final String msg) {
        LoadingActivity.sendChangeText(ctx, msg);
    }

    public static void dismissLoadingDelayed(final Context context) {
        DelayedRunner.runDelayed(() -> closeLoading(context), 500);
    }

    private static void closeLoading(final Context context) {
        LoadingActivity.sendFinish(context);
    }

    public static void startLoading(final Context context, final boolean cancelable) {
        Intent intent = new Intent(context, LoadingActivity.class);
        // Needed because context may not be an Activity, for example the application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Read by LoadingActivity; startCancelableLoading always passes true.
        intent.putExtra("cancelable", cancelable);
        context.startActivity(intent);
    }

    public static void startCancelableLoading(final Context context) {
        startLoading(context, true);
    }
}
