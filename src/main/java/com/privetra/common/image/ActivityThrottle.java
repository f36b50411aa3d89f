/*
 * Reports whether an activity-level action repeats too soon, keyed by the activity's hashCode,
 * with a 2000 ms window by default. One lazily created singleton holds a map from each key to its
 * last recorded time. The public overloads fill in the default interval and unit and funnel into
 * the private int-keyed check, which updates that map on every call.
 */
package com.privetra.common.image;

import android.app.Activity;
import android.util.SparseArray;

import java.util.concurrent.TimeUnit;

public class ActivityThrottle {

    private ActivityThrottle() {
    }

    public static ActivityThrottle getInstance() {
        return ActivityThrottleHolder.INSTANCE;
    }

    private static final class ActivityThrottleHolder {
        private static final ActivityThrottle INSTANCE = new ActivityThrottle();
    }

    private final long intervalMs = 2000;
    private final TimeUnit unit = TimeUnit.MILLISECONDS;

    private final SparseArray<Long> lastClickTimes = new SparseArray<>();

    /**
     * The first call for a key records the time and returns false. A call within the interval
     * returns true and drops the entry, so the next call starts fresh: calls at 0, 1500 and 1600
     * ms give false, true, false. A call outside the window just replaces the stored time.
     */
    private boolean isRapidClick(final int key, long interval, TimeUnit unit) {
        Long last = lastClickTimes.get(key);
        long now = System.currentTimeMillis();
        long intervalMs = TimeUnit.MILLISECONDS.convert(interval, unit);
        if (last == null) {
            lastClickTimes.put(key, now);
            return false;
        } else if (now - last <= intervalMs) {
            lastClickTimes.remove(key);
            return true;
        } else {
            lastClickTimes.put(key, now);
            return false;
        }
    }

    public boolean isRapidClick(final Activity activity) {
        return isRapidClick(activity, intervalMs);
    }

    public boolean isRapidClick(final Activity activity, long interval) {
        return isRapidClick(activity, interval, unit);
    }

    public boolean isRapidClick(final Activity activity, long interval, TimeUnit unit) {
        // A null activity is never treated as rapid and leaves the map untouched.
        if (activity == null) {
            return false;
        }
        return isRapidClick(activity.hashCode(), interval, unit);
    }

}
