/*
 * Resolves files under the external storage root when it is mounted, otherwise under the app's
 * cache directory; getFileInDir only builds the path and creates nothing.
 */
package com.privetra.common.util2;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class StorageUtils {
	public static File getFileInDir(Context context, String filename) {
		File dirFile = getBaseDir(context);
		return new File(dirFile, filename);
	}

	public static File getBaseDir(Context context) {
		return isExternalStorageMounted()
				? Environment.getExternalStorageDirectory() : context.getCacheDir();
	}

	public static boolean isExternalStorageMounted() {
		String state = Environment.getExternalStorageState();
		return state.equals(Environment.MEDIA_MOUNTED);
	}
}
