/*
 * Bitmap drawable that remembers the file path its bitmap came from. It can decode the file in
 * full, decode it capped to a maximum width, or take a new bitmap while keeping another instance's
 * path.
 */
package com.privetra.fui.bz.bundle.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.privetra.audio.ImageUtils;
import com.privetra.common.util.DisplayUtil;
import com.privetra.fui.FuiApplication;

public class FileBitmapDrawable extends ValidBitmapDrawable {

    private final String path;

    public FileBitmapDrawable(FileBitmapDrawable drawable, Bitmap bitmap) {
        super(FuiApplication.getInstance().getResources(), bitmap);
        this.path = drawable.path;
    }

    public FileBitmapDrawable(Context _context, String path) {
        // BitmapFactory.decodeFile gives null for a missing or undecodable file, and the drawable
        // is still built around that null.
        super(_context.getResources(), BitmapFactory.decodeFile(path));
        this.path = path;
    }

    /**
     * @param _context 未使用
     * @param path     文件路径
     */
    public FileBitmapDrawable(Resources _context, String path) {
        // Caps the decode at DisplayUtil.screenWidth, read at the time of this call.
        this(path, DisplayUtil.screenWidth);
    }

    public FileBitmapDrawable(String path, int maxWidth) {
        super(FuiApplication.getInstance().getResources(),
                ImageUtils.decodeImage(path, maxWidth));
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
