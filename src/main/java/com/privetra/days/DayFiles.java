/*
 * Builds File paths for the days feature and creates nothing on disk: marker and photo files go
 * under "days" in the directory StorageUtils.getFileInDir returns for "fui", while background and
 * category paths go under "days" in the app's internal files directory, so the two groups live
 * under different roots.
 */
package com.privetra.days;

import android.content.Context;

import com.privetra.common.util2.StorageUtils;

import java.io.File;

public class DayFiles {

    public static File getMarkerFile(Context context) {
        File baseDir = getBaseDir(context);
        File file = new File(baseDir, "days/.d");
        return file;
    }

    /**
     * 存放图片的路径
     */
    public static File newPhotoFile(Context context) {
        // The name comes from the current millisecond, so two calls within the same millisecond
        // return the same path.
        File baseDir = getBaseDir(context);
        File file = new File(baseDir, "days/" + System.currentTimeMillis() + ".jpeg");
        return file;
    }


    /**
     * 返回存放文件的根路径
     */
    private static File getBaseDir(Context context) {
        File externalFile = StorageUtils.getFileInDir(context, "fui");
        return externalFile;
    }

    /**
     * 背景文件夹中的新文件
     */
    public static File newBgFile(Context context, long dayId) {
        return new File(getBgDir(context), System.currentTimeMillis() + "_" + dayId);
    }

    public static File getBgDir(Context context) {
        return new File(getDaysDir(context), "bg");
    }

    public static File getCategoryDir(Context context) {
        return new File(getDaysDir(context), "category");
    }

    private static File getDaysDir(Context context) {
        return new File(context.getFilesDir(), "days");
    }


}
