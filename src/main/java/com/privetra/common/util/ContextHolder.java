/*
 * Process-wide static holder for a Context and the current Activity. setContext also initialises
 * DisplayUtil's screen size, so screen metrics are set up whenever the context is stored. The
 * activity is held weakly, so getActivity returns null once it has been collected.
 */
package com.privetra.common.util;

import android.app.Activity;
import android.content.Context;

import java.lang.ref.WeakReference;

public class ContextHolder {
    private static Context context;
    private static WeakReference<Activity> activity;

    public static void setContext(Context context) {
        DisplayUtil.initScreenSize(context);
        ContextHolder.context = context;
    }

    public static Context getContext() {
        return context;
    }

    public static void setActivity(Activity activity) {
        ContextHolder.activity = new WeakReference<>(activity);
    }

    public static Activity getActivity() {
        return activity == null ? null : activity.get();
    }

}
