/*
 * Keeps two kinds of poster state: the avatar and image paths, held as one JSON value in app
 * preferences, and the list of saved posters, held as JSON in a single file. Each saved poster has
 * its own numbered folder for its logo, QR code and thumbnail pictures. A new cid is one more than
 * the largest stored cid, starting above defaultCid. The list is always read in full, changed, and
 * written back in full, and loadList returns null both when the file is unreadable and when it
 * holds nothing.
 */
package com.privetra.fui.poster;

import android.graphics.Bitmap;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.google.gson.reflect.TypeToken;
import com.privetra.common.image.BitmapSaver;
import com.privetra.common.image.BitmapUtils;
import com.privetra.common.tool.ImageUtils;
import com.privetra.common.util.DisplayUtil;
import com.privetra.common.util.FileUtils;
import com.privetra.common.util.PersistUtil;
import com.privetra.fui.FuiApplication;
import com.privetra.fui.R;
import com.privetra.fui.bz.poster.entity.SavingPoster;
import com.privetra.fui.utils.FilePaths;
import com.privetra.fui.utils.prefs.AppPreferences;
import com.privetra.track.Logger;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Persists the avatar and image paths as one JSON string in app preferences, and the saved
 * posters: their list and, per cid, their pictures under the poster folder.
 */
public class PosterStorage {

    /**
     * The fields are stored as JSON, so a null path is left out and loads back as null.
     */
    static void save(String avatarPath, String imagePath) {
        SavedPaths paths = new SavedPaths(avatarPath, imagePath);
        AppPreferences.setPosterImages(FuiApplication.getInstance(), PersistUtil.gson.toJson(paths));
    }

    /**
     * @return [avatarPath, imagePath]
     */
    @Nullable
    static String[] load() {
        String paths = AppPreferences.getPosterImages(FuiApplication.getInstance());
        if (TextUtils.isEmpty(paths)) {
            return null;
        }
        // Both entries may be null when a field was missing from the stored JSON.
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

    /**
     * Acts as the floor for getMaxCid, so the first saved poster gets cid 110826.
     */
    private static int defaultCid = 110825;

    static int defaultCid() {
        return defaultCid;
    }

    private static File getPosterDir() {
        File dir = FilePaths.getPosterDir(FuiApplication.getInstance());
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * Creates the folder if it is missing, so the save methods can write into it right away.
     */
    private static File getIdDir(int id) {
        File dir = new File(getPosterDir(), String.valueOf(id));
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * Holds the file that contains the saved-poster list, not a folder.
     */
    private static File getCustomDir() {
        return new File(getPosterDir(), "custom");
    }

    //保存缩略图
    //保存二维码
    //保存分享logo

    static String saveThumb(int cid, Bitmap bitmap) {
        return saveBitmap(cid, bitmap, "thumb");
    }

    static String saveQrcode(int cid, Bitmap bitmap) {
        return saveBitmap(cid, bitmap, "qrcode");
    }

    static String saveLogo(int cid, Bitmap bitmap) {
        return saveBitmap(cid, bitmap, "logo");
    }

    /**
     * A bitmap wider than the poster_bottom_item_width dimension is scaled down to that width
     * first. For example, a 1080 pixel wide bitmap with a 270 pixel dimension gets a factor of
     * 0.25. The file is written as WEBP under the plain given name. An invalid bitmap is not
     * written and yields null, which the poster then stores as its path.
     */
    private static String saveBitmap(int cid, Bitmap bitmap, String file) {
        if (!ImageUtils.isValidBitmap(bitmap)) {
            Logger.log(PosterHelper.TAG, "invalid bitmap: %d, %s", cid, file);
            return null;
        }
        float width = DisplayUtil.getDimen(R.dimen.poster_bottom_item_width);
        File out = new File(getIdDir(cid), file);
        if (bitmap.getWidth() > width) {
            Bitmap scaled = BitmapUtils.scaleByFactor(bitmap, width / bitmap.getWidth());
            BitmapSaver.saveMediumQuality(out, Bitmap.CompressFormat.WEBP, scaled);
            ImageUtils.recycleBitmapArray(new Bitmap[]{scaled});
        } else {
            BitmapSaver.saveMediumQuality(out, Bitmap.CompressFormat.WEBP, bitmap);
        }
        Logger.log(PosterHelper.TAG, "save:%s", out);
        return out.getAbsolutePath();
    }

    static void addPoster(SavingPoster poster) {
        if (poster == null) {
            return;
        }
        // Insertion at index 0 keeps the newest poster first.
        List<SavingPoster> posters = loadList();
        if (posters == null) {
            // A null list while the file exists means the stored data could not be read, so
            // writing a fresh one-item list would replace every stored poster; the add is skipped
            // instead.
            if (getCustomDir().exists()) {
                Logger.log(PosterHelper.TAG, "Stored list unreadable, skip add:%d", poster.cid);
                return;
            }
            posters = new ArrayList<>();
        }
        posters.add(0, poster);
        writeList(posters);
    }

    /**
     * Removes only the first poster with this cid and writes the list only when something was
     * removed; it returns false when the list cannot be read or has no match. The poster's image
     * folder stays on disk.
     */
    static boolean removePoster(int cid) {
        List<SavingPoster> posters = loadList();
        if (posters == null) {
            return false;
        }
        SavingPoster found = null;
        for (SavingPoster poster : posters) {
            if (poster == null) {
                continue;
            }
            if (poster.cid == cid) {
                found = poster;
                break;
            }
        }
        if (found == null) {
            return false;
        }
        posters.remove(found);
        writeList(posters);

        return true;
    }

    /**
     * The list is written as a JSON string under the custom file path, and loadList reads it back
     * by casting the stored object to String.
     */
    private static void writeList(List<SavingPoster> posters) {
        String json = PersistUtil.gson.toJson(posters);
        Logger.log(PosterHelper.TAG, "Close size:%d, %s, at:%s", posters.size(), json, Thread.currentThread());
        PersistUtil.saveObjectNamed(json, getCustomDir().getAbsolutePath());
    }

    /**
     * Null entries are skipped, and an unreadable or empty list gives the floor value of 110825.
     */
    static int getMaxCid() {
        List<SavingPoster> posters = loadList();
        if (posters == null) {
            return PosterStorage.defaultCid;
        }

        int maxCid = PosterStorage.defaultCid;
        for (SavingPoster poster : posters) {
            if (poster == null) {
                continue;
            }
            if (poster.cid > maxCid) {
                maxCid = poster.cid;
            }
        }
        Logger.log(PosterHelper.TAG, "Get max:%d, at:%s", maxCid, Thread.currentThread());
        return maxCid;
    }

    //获取列表
    static List<SavingPoster> loadList() {
        // A missing file parses from an empty string. The result may be null, which callers check,
        // and any exception yields null as well.
        try {
            File file = getCustomDir();
            String json = file.exists() ? (String) FileUtils.readFileObject(file) : "";
            List<SavingPoster> posters = PersistUtil.gson.fromJson(json, new TypeToken<List<SavingPoster>>() {
            }.getType());
            Logger.log(PosterHelper.TAG, "Open size:%d, %s, at:%s", posters == null ? -1 : posters.size(), json, Thread.currentThread());
            return posters;
        } catch (Exception e) {
            Logger.log(PosterHelper.TAG, "Open failed:%s", e);
            return null;
        }
    }
}
