/*
 * Keeps integer progress per id in a private SharedPreferences file named by the subclass; writes
 * use apply, which updates memory at once and saves in the background.
 */
package com.privetra.download.ui;

import android.content.Context;
import android.content.SharedPreferences;

import com.privetra.fui.FuiApplication;

abstract class PrefsStore {
    /**
     * getPrefsName runs in this initializer, before subclass fields are set, so it must not depend
     * on them.
     */
    private final SharedPreferences prefs = FuiApplication.getInstance().getSharedPreferences(getPrefsName(), Context.MODE_PRIVATE);

    protected abstract String getPrefsName();

    protected int getProgress(final String id) {
        return prefs.getInt(id, -1);
    }

    protected void putProgress(final String id, final int progress) {
        prefs.edit().putInt(id, progress).apply();
    }

    protected void removeProgress(final String id) {
        prefs.edit().remove(id).apply();
    }
}
