/*
 * Pays by opening a URI taken from SecureConfig for the given unit as an Intent. pay returns 2 if
 * either the app text or the URI is empty, then 1 if the package named by that text is not
 * installed. Otherwise it launches the URI and returns 0 on success or 2 on failure.
 */
package com.privetra.fui.net.dialog.payment;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.privetra.common.util.AppUtils;
import com.privetra.fui.bz.bundle.util.ConfigStrings;
import com.privetra.fui.utils.SecureConfig;
import com.privetra.track.Logger;

public class UriPayChannel extends PayChannel {

    private static boolean openUriSafely(Context context, String uri) {
        return openUri(context, uri);
    }

    /**
     * URI_INTENT_SCHEME lets intent: URIs carry a target and extras, and NEW_TASK allows starting
     * from a non-Activity context; any parse or start failure is logged and gives false.
     */
    private static boolean openUri(Context context, String uri) {
        try {
            Intent intent = Intent.parseUri(uri, Intent.URI_INTENT_SCHEME);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            Logger.error("SampleFui", e, "");
        }
        return false;
    }

    @Override
    protected String getPayUrl(Context context, int unit) {
        return SecureConfig.getConfig().getUnitLabel(unit);
    }

    @Override
    public int pay(Context context, int unit) {
        String uri = getPayUrl(context, unit);
        ConfigStrings config = SecureConfig.getConfig();
        //noinspection ConstantConditions
        if (TextUtils.isEmpty(config.getAppText()) || TextUtils.isEmpty(uri)) {
            return 2;
        }
        if (!AppUtils.isPackageInstalled(context, config.getAppText())) {
            return 1;
        }
        return openUriSafely(context, uri) ? 0 : 2;
    }

}
