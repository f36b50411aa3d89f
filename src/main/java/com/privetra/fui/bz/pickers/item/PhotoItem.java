/*
 * Photo-backed picker item. saveBitmapAsJpeg writes a valid bitmap as a timestamp-named JPEG in
 * the custom-scene directory and returns its path, or null for an invalid bitmap. addCustomPhoto
 * registers such a path with MaterialRepository.
 */
package com.privetra.fui.bz.pickers.item;

import android.content.Context;
import android.graphics.Bitmap;

import com.privetra.common.image.BitmapSaver;
import com.privetra.common.image.DateUtil;
import com.privetra.common.tool.ImageUtils;
import com.privetra.fui.data.MaterialRepository;
import com.privetra.fui.utils.FilePaths;
import com.privetra.track.Logger;

import java.io.File;

public class PhotoItem extends ParsedColorItem {

    public PhotoItem(String name, String displayName) {
        super(name, displayName);
    }

    /**
     * The photo's absolute path (its display name), which Uri.parse reads back as the same path.
     */
    public String getUri() {
        return displayName;
    }

    public static String saveBitmapAsJpeg(Context context, Bitmap bitmap) {
        if (!ImageUtils.isValidBitmap(bitmap)) {
            return null;
        }
        File dir = FilePaths.getCustomSceneDir(context);
        dir.mkdirs();
        // The timestamp alone names the file, so two saves that get the same timestamp write to
        // the same file.
        String timestamp = DateUtil.currentTimestamp();
        File photoFile = new File(dir, timestamp + ".jpeg");
        BitmapSaver.saveMediumQuality(photoFile, Bitmap.CompressFormat.JPEG, bitmap);
        Logger.log("PickerLog", photoFile.toString());
        return photoFile.toString();
    }

    public static boolean addCustomPhoto(String photoPath) {
        Logger.log("PickerLog", photoPath);
        File photoFile = new File(photoPath);
        return MaterialRepository.getInstance().addCustomImageItem(photoFile);
    }
}
