/*
 * Detects a burst of taps on one view id: a call counts as rapid when it is the third inside the
 * interval, which is 500 ms by default. The singleton keeps the last three call times for each id.
 * The View overloads reduce to the id and the shorter overloads add defaults, so all of them reach
 * the int-id method, which shifts the window and logs each hit or miss.
 */
package com.privetra.common.image;

import android.util.SparseArray;
import android.view.View;

import com.privetra.track.Logger;

import java.util.concurrent.TimeUnit;

public class ClickThrottle {

    private ClickThrottle() {
    }

    public static ClickThrottle getInstance() {
        return ClickThrottleHolder.INSTANCE;
    }

    private static final class ClickThrottleHolder {
        private static final ClickThrottle INSTANCE = new ClickThrottle();
    }

    private final String tag = ClickThrottle.class.getSimpleName();

    private final long defaultInterval = 500;
    private final TimeUnit defaultUnit = TimeUnit.MILLISECONDS;
    /**
     * Each value holds the three most recent call times for an id, oldest first.
     */
    private final SparseArray<long[]> lastClickTimes = new SparseArray<>();

    public boolean isRapidClick(final int viewId) {
        return isRapidClick(viewId, defaultInterval);
    }

    public boolean isRapidClick(final int viewId, long interval) {
        return isRapidClick(viewId, interval, defaultUnit);
    }

    public boolean isRapidClick(final int viewId, long interval, TimeUnit unit) {
        long[] times = lastClickTimes.get(viewId);
        if (times == null) {
            // A fresh window starts as zeros, so the first two calls for an id miss, because a
            // zero timestamp lies far before now minus the interval.
            times = new long[3];
        }
        // Drops the oldest time and moves the other two left, freeing the last slot for now.
        System.arraycopy(times, 1, times, 0, times.length - 1);
        long now = System.currentTimeMillis();
        times[times.length - 1] = now;
        long intervalMs = TimeUnit.MILLISECONDS.convert(interval, unit);
        long old = now - intervalMs;
        // A call hits when the oldest of the three times is inside the window. With 500 ms, calls
        // at 1000, 1200 and 1400 give old = 900, and 1000 >= 900. A hit removes the entry, so
        // counting restarts from nothing.
        if (times[0] >= old) {
            lastClickTimes.remove(viewId);
            Logger.debug(tag, "hit: %d, %s, %s", viewId, old, intervalMs);
            return true;
        } else {
            lastClickTimes.put(viewId, times);
            Logger.debug(tag, "miss: %d, %s, %s, %s", viewId, old, times[0], intervalMs);
            return false;
        }
    }

    public boolean isRapidClick(final View view) {
        return isRapidClick(view, defaultInterval);
    }

    public boolean isRapidClick(final View view, long interval) {
        return isRapidClick(view, interval, defaultUnit);
    }

    public boolean isRapidClick(final View view, long interval, TimeUnit unit) {
        if (view == null) {
            return false;
        }
        // Views without an id all return the same value from getId, so they share one window.
        return isRapidClick(view.getId(), interval, unit);
    }

}
