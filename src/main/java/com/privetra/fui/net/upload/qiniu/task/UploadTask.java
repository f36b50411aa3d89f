/*
 * Holds one upload: the file to send, its metadata map and the callback QiniuUploader notifies.
 * The constructor fills the map from the original file before compressing, so md5 and raw_size
 * describe the source, then passes that same map to onParams, where the callback can add entries
 * such as the file_name QiniuUploader reads.
 */
package com.privetra.fui.net.upload.qiniu.task;

import android.graphics.BitmapFactory;

import com.privetra.common.tool.ImageUtils;
import com.privetra.common.util.FileUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class UploadTask {

    final private File file;
    private final boolean compressed;
    private final int type;
    private final Map<String, String> params = new HashMap<>();

    private final UploadCallback callback;

    public UploadTask(int type, File file, UploadCallback callback) {
        this.type = type;
        addFileParams(params, file, type);

        // Types 1 and 2 are compressed to WebP with different arguments; any other type uploads
        // the given file.
        if (type == 1) {
            this.file = ImageUtils.compressToWebp(file, 260f);
        } else if (type == 2) {
            this.file = ImageUtils.compressToWebp(file, 1000f);
        } else {
            this.file = file;
        }

        // Identity comparison: true only when compressToWebp returned a different File object,
        // which is what makes the uploader's cleanup delete it.
        compressed = this.file != file;
        this.callback = callback;
        callback.onParams(params);
    }

    /**
     * x:width and x:height are added only when getImageSize returns dimensions.
     */
    private static void addFileParams(Map<String, String> params, File file, int type) {
        params.put("md5", FileUtils.computeMd5(file));
        params.put("raw_size", String.valueOf(file.length()));
        params.put("x:type", String.valueOf(type));
        int[] size = getImageSize(file);
        if (size == null) return;
        params.put("x:width", String.valueOf(size[0]));
        params.put("x:height", String.valueOf(size[1]));
    }

    public void notifyFinish(int resCode, JSONObject result) {
        callback.onFinish(resCode, result);
    }

    public void notifyError(int code) {
        callback.onError(code);
    }

    public void notifyProgress(double percent) {
        callback.onProgress(percent);
    }

    public File getFile() {
        return file;
    }

    public boolean isCompressed() {
        return compressed;
    }

    public Map<String, String> getParams() {
        return params;
    }

    /**
     * inJustDecodeBounds reads only the image header, so no bitmap pixels are allocated.
     */
    private static int[] getImageSize(File imageFile) {
        if (imageFile == null || !imageFile.exists()) return null;
        if (!FileUtils.isImageFile(imageFile)) return null;

        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imageFile.getAbsolutePath(), opt);
        return new int[]{opt.outWidth, opt.outHeight};
    }

    public boolean isValid() {
        return true;
    }
}
