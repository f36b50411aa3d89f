package com.privetra.common.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens the short-video apps and the app market for the trial offers.
 */
public class AppLauncher {

    static final String[] SHORT_VIDEO_APPS = {"com.ss.android.ugc.aweme", "com.smile.gifmaker"};

    public static boolean isAnyShortVideoAppInstalled(Context context) {
        return AppUtils.isAnyInstalled(context, SHORT_VIDEO_APPS);
    }

    /**
     * Opens the first installed short-video app.
     */
    public static void openVideoAppProfile(Activity activity) {
        for (String pkg : SHORT_VIDEO_APPS) {
            Intent intent = activity.getPackageManager().getLaunchIntentForPackage(pkg);
            if (intent != null) {
                start(activity, intent);
                return;
            }
        }
    }

    /**
     * This app's page in the installed market.
     */
    public static void openMarket(Activity activity) {
        start(activity, new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
    }

    private static void start(Activity activity, Intent intent) {
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException ignored) {
        }
    }
}
