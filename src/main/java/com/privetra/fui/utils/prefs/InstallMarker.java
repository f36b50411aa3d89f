package com.privetra.fui.utils.prefs;

import com.privetra.common.util.FileUtils;
import com.privetra.fui.FuiApplication;
import com.privetra.fui.utils.FilePaths;

import java.io.File;

/**
 * Leaves a marker file in the app's folder on the first start after install.
 */
public class InstallMarker {
    public static void ensureInstallMarker() {
        File marker = new File(FilePaths.getFuiDir(FuiApplication.getInstance()), ".install");
        if (!marker.exists()) {
            FileUtils.createFileIfMissing(marker);
        }
    }
}
