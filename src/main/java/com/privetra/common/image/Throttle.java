package com.privetra.common.image;

import android.annotation.SuppressLint;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.concurrent.TimeUnit;

/**
 * Process-wide throttle keyed by an int id. Each id keeps the time of its last accepted call. The
 * first call for an id always passes.
 */
public class Throttle {

    private final String TAG = "Throttle";
    private final long defaultInterval = 500;
    private final TimeUnit unit = TimeUnit.MILLISECONDS;

    private final SparseArray<Long> lastTimes = new SparseArray<>();

    // 线程安全的单例实现
    private Throttle() {
    }

    private static final class Holder {
        private static final Throttle INSTANCE = new Throttle();
    }

    public static Throttle getInstance() {
        return Holder.INSTANCE;
    }

    public boolean isThrottled(@IdRes int id) {
        return isThrottled(id, defaultInterval);
    }

    public boolean isThrottled(@IdRes int id, long interval) {
        return isThrottled(id, interval, unit);
    }

    public boolean isThrottled(@IdRes int id, long interval, @NonNull TimeUnit unit) {
        Long lastTime = lastTimes.get(id);
        long now = System.currentTimeMillis();
        // For example, an interval of 1 in TimeUnit.SECONDS becomes 1000 ms.
        long millis = TimeUnit.MILLISECONDS.convert(interval, unit);

        // A call exactly interval ms after the last accepted one is still blocked. Blocked calls
        // leave the stored time alone, so the window runs from the last call that passed.
        if (lastTime != null && (now - lastTime) <= millis) {
            long leftTime = millis - (now - lastTime);
            Log.e(TAG, id + " remains " + leftTime + "ms");
            return true;
        }

        this.lastTimes.put(id, now);
        return false;
    }

    public boolean isThrottled(@Nullable View view) {
        return isThrottled(view, defaultInterval);
    }

    public boolean isThrottled(@Nullable View view, long interval) {
        return isThrottled(view, interval, unit);
    }

    public boolean isThrottled(@Nullable View view, long interval, @NonNull TimeUnit unit) {
        // A null view is never throttled and records nothing.
        if (view == null) {
            return false;
        }
        // must be id or raw int
        @SuppressLint("ResourceType")
        int id = view.getId();

        // Views with no id all report the same View.NO_ID, so they share one entry and throttle
        // each other.
        return isThrottled(id, interval, unit);
    }
}
