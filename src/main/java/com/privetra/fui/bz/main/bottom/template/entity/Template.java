/*
 * Saved editing setup (background, frame, matte, size, stickers, signatures, stamps) paired with a
 * thumbnail image on disk. Saving carries the settings and this class adds the thumbnail path.
 * Constructors built from fields give each template a new millisecond-named JPEG path in
 * "thumb_custom", while the copy constructor keeps the source's path. saveThumb scales a bitmap,
 * writes it as a low-quality JPEG and judges success by the file length, and removeThumb deletes
 * that file. hash derives from the path, so a template is identified by its thumbnail.
 */
package com.privetra.fui.bz.main.bottom.template.entity;

import android.graphics.Bitmap;

import com.privetra.common.graphics.Size;
import com.privetra.common.image.BitmapSaver;
import com.privetra.common.image.BitmapUtils;
import com.privetra.common.tool.ImageUtils;
import com.privetra.common.util.FileUtils;
import com.privetra.fui.FuiApplication;
import com.privetra.fui.bz.main.history.action.Action;
import com.privetra.fui.bz.resmanage.adapter.ResManageAdapter;
import com.privetra.fui.utils.FilePaths;
import com.privetra.saving.IntString;
import com.privetra.saving.Saving;
import com.privetra.saving.SavingFrame;
import com.privetra.saving.SavingSignatureX;
import com.privetra.saving.SavingSize;
import com.privetra.saving.SavingStampX;
import com.privetra.saving.SavingSticker;
import com.privetra.track.Logger;

import java.io.File;
import java.util.List;

public class Template extends Saving implements Action {

    /**
     * 缩略图本地图片路径
     */
    protected String thumbPath;

    /**
     * The copy shares thumbPath with t, so calling removeThumb on either one deletes the thumbnail
     * the other uses.
     */
    public Template(Template t) {
        super(t.savingBackground, t.savingFrame, t.savingMatte, t.savingSize, t.stickers, t.signaturex, t.stamps);
        this.thumbPath = t.thumbPath;
    }

    /**
     * Goes through the field constructor, so unlike the copy constructor it always receives a
     * fresh thumbnail path.
     */
    public Template(Saving saving) {
        this(saving.savingBackground, saving.savingFrame, saving.savingMatte, saving.savingSize,
                saving.stickers, saving.signaturex, saving.stamps);
    }

    public Template(IntString background, SavingFrame frame, IntString matte,
                    SavingSize savingSize,
                    List<SavingSticker> stickers, List<SavingSignatureX> signatures, List<SavingStampX> stamps) {
        super(background, frame, matte, savingSize, stickers, signatures, stamps);

        // Only reserves the path; no file exists there until saveThumb writes one.
        thumbPath = generateThumbPath();
    }

    private String generateThumbPath() {
        File dir = FilePaths.getTemplateDir(FuiApplication.getInstance());
        File thumbDir = new File(dir, "thumb_custom");
        if (!thumbDir.exists()) thumbDir.mkdirs();

        String ret = new File(thumbDir, System.currentTimeMillis() + ".jpeg").getAbsolutePath();
        Logger.log(Template.class.getSimpleName(), "Add: %s", ret);
        return ret;
    }

    public int hash() {
        if (thumbPath == null) return 0;

        return thumbPath.hashCode();
    }

    public String getThumbPath() {
        return thumbPath;
    }

    /**
     * Deletes whatever lies at thumbPath and logs whether the deletion reported success.
     */
    public void removeThumb() {
        boolean b = FileUtils.deleteRecursively(new File(thumbPath));
        Logger.log(Template.class.getSimpleName(), "De:%s, %b", thumbPath, b);
    }

    public boolean saveThumb(Bitmap bitmap) {
        // Height comes from the resource-manage list item size, and width keeps the bitmap's
        // aspect ratio. For example, a 400x200 bitmap with an item size of 120 gives a 240x120
        // thumbnail.
        int hi = (int) ResManageAdapter.computeItemSize(FuiApplication.getInstance());
        int wi = (int) ((float) bitmap.getWidth() / bitmap.getHeight() * hi);
        return saveThumb(bitmap, new Size(wi, hi), thumbPath);
    }

    public boolean saveThumb(Bitmap src, Size size) {
        return saveThumb(src, size, thumbPath);
    }

    public static File getCustomDataStoreFile() {
        File dir = FilePaths.getTemplateDir(FuiApplication.getInstance());
        return new File(dir, "custom");
    }

    /**
     * Returns false without writing when the bitmap is invalid or the size is null or invalid.
     */
    private static boolean saveThumb(Bitmap src, Size size, String path) {
        if (!ImageUtils.isValidBitmap(src)) return false;
        if (size == null || !size.isValid()) return false;

        Bitmap dstBmp = BitmapUtils.scaleAndRecycle(false, src, size.getWidth(), size.getHeight());
        saveThumbImp(dstBmp, path);
        // The scaled bitmap is recycled only when it is a different object from src.
        if (src != dstBmp) ImageUtils.recycleBitmapArray(dstBmp);

        // Success only means the file at path is non-empty, which a file left by an earlier save
        // would also satisfy.
        return new File(path).length() > 0;
    }

    /**
     * Also used by RecTemplate. The result of saveLowQuality is ignored, so callers must check the
     * file themselves.
     */
    protected static void saveThumbImp(Bitmap bitmap, String path) {
        BitmapSaver.saveLowQuality(new File(path), Bitmap.CompressFormat.JPEG, bitmap);
        Logger.log(Template.class.getSimpleName(), "Sa: %s", path);
    }

    @Override
    public String toString() {
        return "Template{" +
                "thumbPath='" + thumbPath + '\'' +
                ", cropped=" + cropped +
                ", bitmapShape=" + bitmapShape +
                ", paletteType=" + paletteType +
                ", savingBackground=" + savingBackground +
                ", savingFrame=" + savingFrame +
                ", savingMatte=" + savingMatte +
                ", savingSize=" + savingSize +
                ", stickers=" + stickers +
                ", signatures=" + signatures +
                ", signaturex=" + signaturex +
                ", stamps=" + stamps +
                ", filters=" + filters +
                ", isVIP=" + isVIP +
                ", isSelected=" + isSelected +
                '}';
    }
}
