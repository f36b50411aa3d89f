package com.privetra.download.ui;

import com.privetra.common.util.FileUtils;

public class FontsProgressStore extends PrefsStore {

    @Override
    protected String getPrefsName() {
        return progressPrefsName();
    }

    public static void clearProgress() {
        // Uses the same name as getPrefsName so both refer to one prefs name.
        FileUtils.deletePaths(new String[]{progressPrefsName()});
    }

    private static String progressPrefsName() {
        return "fonts_download_progress";
    }
}
