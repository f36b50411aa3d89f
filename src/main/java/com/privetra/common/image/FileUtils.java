/*
 * Makes a new file with a given extension inside a directory, creating the directory first and
 * optionally a .nomedia marker beside it. An empty or null name is replaced by a timestamp, and
 * FileHelper.createUniqueFile picks the final non-clashing name.
 */
package com.privetra.common.image;

import android.text.TextUtils;

import com.privetra.common.util.FileHelper;
import com.privetra.track.Logger;

import java.io.File;
import java.io.IOException;

public class FileUtils {

    /**
     * Passes true, so PNG files never get a .nomedia marker from here.
     */
    public static File createPngFile(File dir, String fileName) {
        return createFileWithExtension(true, dir, fileName, ".png");
    }

    public static File createJpegFile(boolean skipIfMediaExists, File dir, String fileName) {
        return createFileWithExtension(skipIfMediaExists, dir, fileName, ".jpeg");
    }

    public static File createFileWithExtension(boolean skipIfMediaExists, File dir, String fileName, String extension) {
        // The mkdirs result is ignored; it also returns false when the directory already exists.
        dir.mkdirs();

        File nomedia = new File(dir, ".nomedia");
        // The marker is written only when skipIfMediaExists is false and the marker is absent; a
        // failure to write it is logged, and file creation carries on.
        if (!skipIfMediaExists && !nomedia.exists()) {
            try {
                nomedia.createNewFile();
            } catch (IOException ex) {
                Logger.error("JoeyFui", ex, "");
            }
        }

        if (TextUtils.isEmpty(fileName)) {
            fileName = DateUtil.currentTimestamp();
        }

        // An IOException is logged and yields null, while an IllegalArgumentException reaches the
        // caller.
        try {
            return FileHelper.createUniqueFile(dir, fileName + extension);
        } catch (IOException ex) {
            Logger.error("JoeyFui", ex, "");
        } catch (IllegalArgumentException ex) {
            throw ex;
        }
        return null;
    }
}
