package com.privetra.fui.bz.pickers.imagepicker.loader;

import android.content.Context;
import android.provider.MediaStore;

import androidx.loader.content.CursorLoader;

/**
 * Queries MediaStore for pictures (and videos when asked), newest first, with the columns that
 * DirectoryLoader groups into folders.
 */
public class DirectoryCursorLoader extends CursorLoader {

    static final String[] PROJECTION = {
            MediaStore.Files.FileColumns._ID,
            MediaStore.Images.ImageColumns.BUCKET_ID,
            MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME,
            MediaStore.Files.FileColumns.DATA,
            MediaStore.MediaColumns.DATE_ADDED
    };

    public DirectoryCursorLoader(Context context, boolean includeVideos) {
        super(context);
        setUri(MediaStore.Files.getContentUri("external"));
        setProjection(PROJECTION);
        if (includeVideos) {
            setSelection(MediaStore.Files.FileColumns.MEDIA_TYPE + "=? OR "
                    + MediaStore.Files.FileColumns.MEDIA_TYPE + "=?");
            setSelectionArgs(new String[]{
                    String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE),
                    String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO)});
        } else {
            setSelection(MediaStore.Files.FileColumns.MEDIA_TYPE + "=?");
            setSelectionArgs(new String[]{
                    String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE)});
        }
        setSortOrder(MediaStore.MediaColumns.DATE_ADDED + " DESC");
    }
}
