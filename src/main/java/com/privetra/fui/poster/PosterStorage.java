package com.privetra.fui.poster;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.privetra.common.util.PersistUtil;
import com.privetra.fui.FuiApplication;
import com.privetra.fui.utils.prefs.AppPreferences;

import java.io.Serializable;

/**
 * Persists the avatar and image paths as one JSON string in app preferences.
 */
public class PosterStorage {

    static void save(String avatarPath, String imagePath) {
        SavedPaths paths = new SavedPaths(avatarPath, imagePath);
        // Gson writes the field names as JSON keys. Renaming SavedPaths fields stops earlier saves
        // from loading.
        AppPreferences.setPosterImages(FuiApplication.getInstance(), PersistUtil.gson.toJson(paths));
    }

    /**
     * @return [avatarPath, imagePath]
     */
    @Nullable
    static String[] load() {
        String paths = AppPreferences.getPosterImages(FuiApplication.getInstance());
        // Nothing saved returns null. A returned element can still be null.
        if (TextUtils.isEmpty(paths)) {
            return null;
        }
        SavedPaths savedPaths = PersistUtil.gson.fromJson(paths, SavedPaths.class);
        return new String[]{savedPaths.avatarPath, savedPaths.imagePath};
    }

    private static class SavedPaths implements Serializable {
        private String avatarPath;
        private String imagePath;

        private SavedPaths(String avatarPath, String imagePath) {
            this.avatarPath = avatarPath;
            this.imagePath = imagePath;
        }
    }
}
