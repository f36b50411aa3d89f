package com.privetra.common.image;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.privetra.common.util.FileUtils;

import java.io.File;

/**
 * Uri to file and back; the file side is FileUtils.getFileFromUri.
 */
public class UriResolver {

    public static String getFilePath(Context context, Uri uri) {
        File file = FileUtils.getFileFromUri(context, uri);
        return file == null ? null : file.getAbsolutePath();
    }

    public static String resolvePath(Context context, Uri uri) {
        return getFilePath(context, uri);
    }

    /**
     * A file Uri as a content Uri of the app's file provider, which other apps may read; any other
     * Uri as it is.
     */
    public static Uri toContentUri(Context context, Uri uri) {
        if (!ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri;
        }
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(uri.getPath()));
    }
}
