package com.privetra.fui;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.privetra.common.util.ContextHolder;
import com.privetra.common.util.StringUtil;
import com.privetra.track.Logger;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Derives foreground and background from activity stop/resume together with trim-memory levels,
 * and logs each transition.
 */
public class ForegroundTrackingApplication extends SchedulingApplication implements Application.ActivityLifecycleCallbacks {
    private static final int STATE_NONE = 0;
    private static final int STATE_FOREGROUND = 1;
    private static final int STATE_BACKGROUND = 2;

    public final String TAG = ForegroundTrackingApplication.class.getSimpleName();

    private WeakReference<Activity> currentActivityRef;
    private long stoppedAtMillis;
    private long resumedAtMillis;
    /**
     * Starts as foreground, so the first resume without pending flags is not logged as a
     * transition.
     */
    private int state = STATE_FOREGROUND;
    private boolean pendingForeground;
    private boolean pendingBackground;

    @Override
    public void onCreate() {
        super.onCreate();
        this.registerActivityLifecycleCallbacks(this);
    }

    // Logs each state change together with the time spent in the previous state.
    private void updateState(int state) {
        // `STATE_NONE` means no change and is never stored. A resume or stop that changes nothing
        // therefore leaves `state` as it is.
        if (state == STATE_NONE || this.state == state) {
            return;
        }
        this.state = state;

        long duration = 0;
        if (resumedAtMillis != 0 && stoppedAtMillis != 0) {
            // Example: stopped at 5000 ms and resumed at 8000 ms logs a foreground duration of
            // 3000. The duration stays 0 until both timestamps are set.
            duration = state == STATE_BACKGROUND ? (stoppedAtMillis - resumedAtMillis) : (resumedAtMillis - stoppedAtMillis);
        }
        Logger.log(TAG, "state: "+state+", duration: "+duration);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        this.currentActivityRef = new WeakReference<>(activity);
        ContextHolder.setContext(activity);
        Logger.log(TAG, "Current activity:" + StringUtil.getActivityName(activity));

        int state = STATE_NONE;
        // A resume counts as returning to the foreground only after a stop or a trim has flagged
        // the app as backgrounded.
        if (pendingForeground || pendingBackground) {
            pendingBackground = false;
            pendingForeground = false;
            state = STATE_FOREGROUND;
            resumedAtMillis = System.currentTimeMillis();
        }

        updateState(state);
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        int state = STATE_NONE;
        if (!isAppInForeground(activity)) {
            state = STATE_BACKGROUND;
            stoppedAtMillis = System.currentTimeMillis();
            pendingBackground = true;
        }
        updateState(state);
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);

        // UI_HIDDEN and BACKGROUND always flag background. COMPLETE flags it only when the app is
        // not on top. Other levels leave the flag unchanged.
        switch (level) {
            case TRIM_MEMORY_UI_HIDDEN:
            case TRIM_MEMORY_BACKGROUND:
                pendingForeground = true;
                break;
            case TRIM_MEMORY_COMPLETE:
                pendingForeground = !isAppInForeground(this);
                break;
        }

        int state = STATE_NONE;
        if (pendingForeground) {
            state = STATE_BACKGROUND;
            stoppedAtMillis = System.currentTimeMillis();
        }

        updateState(state);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    private static boolean isAppInForeground(Context context) {
        if (context == null) {
            return false;
        }

        String packageName = context.getPackageName();
        if (packageName == null) {
            return false;
        }

        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the top task is inspected. On newer platforms `getRunningTasks` reports only the
        // caller's own tasks.
        List<ActivityManager.RunningTaskInfo> runningTaskInfoList = activityManager.getRunningTasks(1);
        if (runningTaskInfoList != null && runningTaskInfoList.size() > 0) {
            ActivityManager.RunningTaskInfo runningTaskInfo = runningTaskInfoList.get(0);
            String topPkgName = runningTaskInfo.topActivity.getPackageName();
            String bottomPkgName = runningTaskInfo.baseActivity.getPackageName();
            // Counts as foreground only when both the top and the base activity of that task
            // belong to this package.
            if (packageName.equals(topPkgName) && packageName.equals(bottomPkgName)) {
                return true;
            }
        }
        return false;
    }

    public Activity getCurrentActivity() {
        if (currentActivityRef == null) {
            return null;
        }
        return currentActivityRef.get();
    }
}
