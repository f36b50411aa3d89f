/*
 * Progress store on one fixed preferences file; clearProgress wipes every font's saved progress
 * through a separate handle to that file.
 */
package com.privetra.download.ui;

import android.content.Context;

import com.privetra.fui.FuiApplication;

public class FontsProgressStore extends PrefsStore {

    @Override
    protected String getPrefsName() {
        return progressPrefsName();
    }

    public static void clearProgress() {
        FuiApplication.getInstance().getSharedPreferences(progressPrefsName(), Context.MODE_PRIVATE)
                .edit().clear().apply();
    }

    private static String progressPrefsName() {
        return "fonts_download_progress";
    }
}
