/*
 * Keeps a per-key usage count in a map that is loaded once, when the single shared instance is
 * first built, and rewritten to the same cache file after every increment.
 */
package com.privetra.fui.net.scene;

import android.content.Context;

import com.privetra.common.util.FileUtils;
import com.privetra.common.util.PersistUtil;
import com.privetra.fui.FuiApplication;
import com.privetra.fui.utils.FilePaths;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class UsageCounter {
    private final File cacheFile;
    private Map<String, MutableInt> counts;

    private static final class Holder {
        private static final UsageCounter instance = new UsageCounter();
    }

    private UsageCounter() {
        final Context context = FuiApplication.getInstance();
        cacheFile = FilePaths.getTsfFile(context);
        try {
            // Any exception while reading or casting the cached object, such as a file that is
            // missing or unreadable, makes the counts start from an empty map.
            counts = (Map<String, MutableInt>) FileUtils.readFileObject(cacheFile);
        } catch (Exception e) {
            counts = new HashMap<>();
        }
    }

    public void increment(String key) {
        MutableInt value = counts.get(key);
        if (value == null) {
            // A key seen for the first time gets a fresh MutableInt, and increment is not called
            // on it here, so its first value is whatever that class starts with.
            counts.put(key, new MutableInt());
        } else {
            value.increment();
        }

        // Writes the whole map on every call, so each increment costs one full write of all keys.
        save();
    }

    private void save() {
        PersistUtil.saveObjectNamed(counts, cacheFile.getAbsolutePath());
    }

    public static UsageCounter getInstance() {
        return Holder.instance;
    }
}
