/*
 * Fetches the latest version info and, when the response carries download URLs, opens
 * BottomDialogActivity with it in a new task. The silent flag is passed to the API call and also
 * suppresses the error and "no update" toasts. Background checks stay quiet, while user-started
 * checks report errors and the absence of an update.
 */
package com.privetra.fui.net.upgrade;

import android.content.Context;
import android.content.Intent;

import com.google.gson.reflect.TypeToken;
import com.privetra.common.util.AppUtils;
import com.privetra.common.util.NetworkUtil;
import com.privetra.common.util.PersistUtil;
import com.privetra.common.util.ui.ToastUtils;
import com.privetra.fui.FuiApplication;
import com.privetra.fui.R;
import com.privetra.fui.net.FuiApi;
import com.privetra.net.ResultCallback;
import com.privetra.net.result.Result;
import com.privetra.net.result.ResultCodeHandler;

import java.lang.reflect.Type;

public class UpgradeRequester {

    private static class Holder {
        private static UpgradeRequester instance = new UpgradeRequester();
    }

    private UpgradeRequester() {
    }

    public static UpgradeRequester getInstance() {
        return Holder.instance;
    }

    public void checkUpdate(final boolean silent) {
        final Context context = FuiApplication.getInstance();
        if (!NetworkUtil.isNetworkConnected(context)) {
            return;
        }

        FuiApi api = FuiApi.getInstance();
        api.fetchVersion(context, silent, new ResultCallback() {
            @Override
            public void onError(Throwable e) {
                if (!silent) {
                    ToastUtils.show(FuiApplication.getInstance(), "Error:" + e);
                }
            }

            @Override
            public void onSuccess(final String json) {
                // The TypeToken keeps the generic type, so Gson builds the data field as a Version
                // rather than a map.
                Type type = new TypeToken<Result<Version>>() {
                }.getType();
                Result<Version> res = PersistUtil.gson.fromJson(json, type);
                if (res == null) {
                    return;
                }
                // When the shared handler reports that it dealt with the code, nothing more
                // happens here.
                if (ResultCodeHandler.handleResultCode(res.getCode())) {
                    return;
                }

                final Version changeLog = res.getData();
                // A missing version or an empty URL list counts as no update available.
                if (changeLog == null || AppUtils.isEmpty(changeLog.urls)) {
                    if (!silent) {
                        ToastUtils.show(context, context.getString(R.string.upgrade_not_available_toast));
                    }
                } else { // has update
                    Intent intent = BottomDialogActivity.createIntent(context, changeLog);
                    // NEW_TASK is needed because the context is the application, not an activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            }
        });
    }
}
