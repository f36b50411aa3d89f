/*
 * Holds the circuit breaker's data: up to ten recently used keys, each mapped to enabled or
 * disabled, and the time the breaker last went off. Both are persisted through ToggleStorage.
 * Writes to the map are posted to BackgroundRunner, and every change posts a save of the whole map
 * as JSON together with the off time. Reads count the disabled entries on BackgroundRunner as
 * well, while the caller waits a bounded time.
 */
package com.privetra.nettoggle;

import android.content.Context;

import com.privetra.common.image.DateUtil;
import com.privetra.common.util.ContextHolder;
import com.privetra.common.util.PersistUtil;
import com.privetra.concurrent.BackgroundRunner;
import com.privetra.track.Logger;

import java.util.ConcurrentModificationException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

class NetToggleState {

    private final int maxEntries = 10;
    private final float failRatio = 0.6F;

    /**
     * 0.6 * 10 = 6.0, so isBelowLimit holds while at most five of the kept keys are disabled; a
     * sixth disabled key reaches the limit.
     */
    private final float failLimit = failRatio * maxEntries;

    /**
     * Compared against a difference of System.currentTimeMillis values, so it is read as
     * milliseconds.
     */
    private final int offDuration = DateUtil.MINUTE * 30;

    /**
     * Zero means no off window; with zero, isOffWindowExpired is true.
     */
    private long lastOffTime;

    private final LruMap<String, Boolean> toggleMap = new LruMap<>(maxEntries);

    NetToggleState() {
        // Runs once, when NetToggleManager's singleton is built.
        loadState();
    }

    boolean isBelowLimit() {
        return countDisabledKeysSafely() < failLimit;
    }

    boolean isOffWindowExpired() {
        return System.currentTimeMillis() - lastOffTime > offDuration;
    }

    /**
     * reset clears every key, so after the off window all keys start enabled again.
     */
    void resetAsync() {
        BackgroundRunner.post(this::reset);
    }

    private void reset() {
        lastOffTime = 0;
        toggleMap.clear();
        saveStateAsync();
    }

    void startOffWindow() {
        lastOffTime = System.currentTimeMillis();
        saveStateAsync();
    }

    void markKeyEnabled(final String key) {
        BackgroundRunner.post(() -> storeKeyEnabled(key));
    }

    private void storeKeyEnabled(final String key) {
        toggleMap.put(key, true);
        saveStateAsync();
    }

    void markKeyDisabled(final String key) {
        BackgroundRunner.post(() -> storeKeyDisabled(key));
    }

    private void storeKeyDisabled(final String key) {
        toggleMap.put(key, false);
        saveStateAsync();
    }

    private void loadState() {
        final Context context = ContextHolder.getContext();
        lastOffTime = ToggleStorage.getOffTime(context);
        final String keys = ToggleStorage.getKeys(context);
        // The saved JSON is read now but parsed and merged on BackgroundRunner, so right after
        // construction the map may still be empty.
        BackgroundRunner.post(() -> restoreKeys(keys));
    }

    private void restoreKeys(final String keys) {
        // Gson parses into a raw Map; a null result leaves the map untouched.
        Map<String, Boolean> contentMap = PersistUtil.gson.fromJson(keys, Map.class);
        if (contentMap == null) {
            return;
        }
        // Restored entries are merged over any keys already added, and the LRU bound still drops
        // anything beyond ten.
        toggleMap.putAll(contentMap);
    }

    private void saveStateAsync() {
        BackgroundRunner.post(this::saveState);
    }

    private void saveState() {
        // Logs the disabled count over the number of kept keys, then the off time.
        Logger.log("NToggle", countDisabledKeys() + "/" + toggleMap.size() + ", " + lastOffTime);
        ToggleStorage.setKeys(ContextHolder.getContext(), PersistUtil.gson.toJson(toggleMap));
        ToggleStorage.setOffTime(ContextHolder.getContext(), lastOffTime);
    }

    private int countDisabledKeysSafely() {

        // The count runs on BackgroundRunner, where the map is written, and the caller waits up to
        // 500 ms for it.
        final CountDownLatch cdLatch = new CountDownLatch(1);
        final AtomicInteger resultHolder = new AtomicInteger(0);
        BackgroundRunner.post(() -> countDisabledInto(resultHolder, cdLatch));
        try {
            cdLatch.await(500, TimeUnit.MILLISECONDS);
        } catch (final InterruptedException ignored) {
        }
        // On a timeout or an interrupt this returns 0 or whatever was set, which counts as below
        // the limit, so a slow background runner lets requests through.
        return resultHolder.get();
    }

    private void countDisabledInto(final AtomicInteger holder, final CountDownLatch latch) {
        holder.set(countDisabledKeys());
        latch.countDown();
    }

    private int countDisabledKeys() {
        try {
            Set<Map.Entry<String, Boolean>> entries = toggleMap.entrySet();
            int count = 0;
            for (Map.Entry<String, Boolean> entry : entries) {
                Boolean value = entry.getValue();
                // Null values, which restored JSON can hold, are not counted.
                if (value != null && !value) {
                    count ++;
                }
            }
            return count;
        } catch (ConcurrentModificationException e) {
            return 0;
        }
    }

    /**
     * Keeps the most recently used keys; putting one more than maxEntries drops the eldest.
     */
    private static final class LruMap<K, V> extends LinkedHashMap<K, V> {
        private final int maxEntries;

        LruMap(int maxEntries) {
            // The true flag orders entries by access, so get and put refresh a key; 16 and 0.75
            // are LinkedHashMap's defaults.
            super(16, 0.75F, true);
            this.maxEntries = maxEntries;
        }

        @Override
        protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
            // Checked after each insertion, so the map never holds more than maxEntries; for
            // example, an eleventh distinct put removes the least recently accessed key.
            return size() > maxEntries;
        }
    }
}
