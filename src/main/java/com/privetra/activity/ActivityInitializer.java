package com.privetra.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.privetra.localoger.ViewTracker;

/**
 * Registers, once per process, the lifecycle callbacks that write each screen the user opens to
 * the local trace log, next to the taps BaseActivity records there.
 */
public class ActivityInitializer {

    private static boolean initialized;

    private ActivityInitializer() {
    }

    public static synchronized void init(Context context) {
        if (initialized) {
            return;
        }
        initialized = true;
        Application application = (Application) context.getApplicationContext();
        if (ViewTracker.getAppContext() == null) {
            ViewTracker.setAppContext(application);
        }
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                ViewTracker.trackAsync(false, activity.getClass().getSimpleName());
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }
}
