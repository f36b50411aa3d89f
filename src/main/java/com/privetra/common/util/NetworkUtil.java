package com.privetra.common.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {

    /** getNetworkType: no connection. */
    public static final int TYPE_NONE = 1;
    /** getNetworkType: a mobile connection. */
    public static final int TYPE_MOBILE = 2;
    /** getNetworkType: Wi-Fi or another unmetered connection. */
    public static final int TYPE_WIFI = 3;

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isNetworkConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isAvailable();
    }

    public static boolean isWifiConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * TYPE_NONE, TYPE_MOBILE or TYPE_WIFI; the faster the link, the larger the number, so callers
     * may size parallel work by it.
     */
    public static int getNetworkType(Context context) {
        NetworkInfo info = activeNetwork(context);
        if (info == null || !info.isConnected()) {
            return TYPE_NONE;
        }
        return info.getType() == ConnectivityManager.TYPE_MOBILE ? TYPE_MOBILE : TYPE_WIFI;
    }
}
