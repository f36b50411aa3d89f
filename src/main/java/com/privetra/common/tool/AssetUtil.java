package com.privetra.common.tool;

import android.content.res.AssetManager;

import com.privetra.common.util.FileUtils;
import com.privetra.fui.FuiApplication;
import com.privetra.fui.utils.SecureConfig;
import com.privetra.track.Logger;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

@SuppressWarnings("unused")
public class AssetUtil {

    public static byte[] readAsset(String asset) {
        AssetManager manager = FuiApplication.getInstance().getAssets();
        InputStream inputStream = null;
        try {
            inputStream = manager.open(asset);
            // The whole asset is XORed with the asset key bytes.
            return FileUtils.xorStream(inputStream, SecureConfig.getConfig().getFkText().getBytes());
        } catch (IOException e) {
            Logger.logError("JoeyFui", e, "");
            // On failure the result is a one-byte array, never null or empty.
            return new byte[1];
        } finally {
            // The stream is closed on both the success and failure paths.
            FileUtils.closeQuietly(inputStream);
        }
    }

    public static String currentKey() {
        return SecureConfig.getConfig().getFkText();
    }

    /**
     * Name up to the last underscore, or the base name when there is none.
     */
    public static String fileBaseName(File file) {
        // A null or missing file gives "". With underscores, everything from the last one is cut,
        // so "img_01.png" gives "img".
        if (file == null || !file.exists()) {
            return "";
        }
        String name = file.getName();
        int index = name.lastIndexOf("_");
        if (index >= 0) {
            return name.substring(0, index);
        } else {
            return FileUtils.getBaseName(name);
        }
    }
}
