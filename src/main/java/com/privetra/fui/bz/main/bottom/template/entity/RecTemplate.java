/*
 * Recommended-template variant of Template that records a productType and keeps its thumbnails in
 * a "thumb_rec" folder under the template directory. Each file name joins a timestamp and a given
 * name. Thumbnails are written through Template's saveThumbImp and then recycled, and hash is
 * derived from the thumbnail path. The static helpers locate the thumbnail folder and the "rec"
 * store file, and deleteRecFiles removes both together.
 */
package com.privetra.fui.bz.main.bottom.template.entity;

import android.graphics.Bitmap;

import com.privetra.common.tool.ImageUtils;
import com.privetra.common.util.FileUtils;
import com.privetra.fui.FuiApplication;
import com.privetra.fui.utils.FilePaths;
import com.privetra.saving.IntString;
import com.privetra.saving.SavingFrame;
import com.privetra.saving.SavingSignatureX;
import com.privetra.saving.SavingSize;
import com.privetra.saving.SavingStampX;
import com.privetra.saving.SavingSticker;
import com.privetra.track.Logger;

import java.io.File;
import java.util.List;

public class RecTemplate extends Template {

    private static final String TAG = RecTemplate.class.getSimpleName();

    private static final String VERSION_FILE_PRE = "version";

    public final int productType;

    /**
     * Reuses the source's thumbnail path instead of generating one, so the copy and the original
     * point at the same file. The source's signaturex list is passed as the signatures argument.
     */
    public RecTemplate(RecTemplate rt) {
        super(rt.savingBackground, rt.savingFrame, rt.savingMatte, rt.savingSize, rt.stickers, rt.signaturex, rt.stamps);
        this.thumbPath = rt.thumbPath;
        this.productType = rt.productType;
    }

    /**
     * The Template constructor first reserves and logs a "thumb_custom" path, which is then
     * replaced here. For example, name "sky" gives "<current millis>_sky.jpeg" inside thumb_rec.
     */
    public RecTemplate(String name, IntString background, SavingFrame frame, IntString matte,
                       SavingSize savingSize, int productType,
                       List<SavingSticker> stickers, List<SavingSignatureX> signatures, List<SavingStampX> stamps) {
        super(background, frame, matte, savingSize, stickers, signatures, stamps);
        this.thumbPath = generateThumbPath(name);
        this.productType = productType;
    }

    /**
     * Writes the bitmap to thumbPath and then recycles it, so callers must not use the bitmap
     * afterwards. The method returns true whether or not the write succeeded.
     */
    public boolean saveThumbImp(Bitmap bitmap) {
        saveThumbImp(bitmap, thumbPath);
        ImageUtils.recycleBitmapArray(bitmap);

        return true;
    }

    /**
     * Deletes both the rec thumbnail folder and the rec store file in one call.
     */
    public static void deleteRecFiles() {
        FileUtils.deleteFiles(getThumbDir(), getRecStoreFile());
    }

    public static File getRecStoreFile() {
        File dir = FilePaths.getTemplateDir(FuiApplication.getInstance());
        return new File(dir, "rec");
    }

    /**
     * Creates the folder when it is missing so that path generation and saving can rely on it; the
     * result of mkdirs is not checked.
     */
    public static File getThumbDir() {
        File dir = FilePaths.getTemplateDir(FuiApplication.getInstance());
        File thumbDir = new File(dir, "thumb_rec");
        if (!thumbDir.exists())
            thumbDir.mkdirs();
        return thumbDir;
    }

    private String generateThumbPath(String netName) {
        File thumbDir = getThumbDir();

        // The millisecond prefix keeps two thumbnails for the same name apart, as long as they are
        // created in different milliseconds.
        String fileName = System.currentTimeMillis() + "_" + netName + ".jpeg";

        String ret = new File(thumbDir, fileName).getAbsolutePath();
        // Logs under Template's tag, not this class's TAG.
        Logger.log(com.privetra.fui.bz.main.bottom.template.entity.Template.class.getSimpleName(), "Add: %s", ret);

        return ret;
    }

    /**
     * Instances sharing a thumbnail path, such as a copy made by the copy constructor, have equal
     * hashes; a null path gives 0.
     */
    @Override
    public int hash() {
        if (thumbPath == null) return 0;

        return thumbPath.hashCode();
    }

    @Override
    public String toString() {
        return "RecTemplate{" +
                "productType=" + productType +
                ", thumbPath='" + thumbPath + '\'' +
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
