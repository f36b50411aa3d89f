/*
 * Writes a Bitmap into a file in the given compression format at one of four fixed qualities (30,
 * 80, 90 or 100), with every public method delegating to one private writer. The writer calls
 * FileUtils.ensureFileExists, streams the compressed pixels into the file, and closes the stream
 * again in finally.
 */
package com.privetra.common.image;

import android.graphics.Bitmap;

import com.privetra.common.util.FileUtils;
import com.privetra.track.Logger;

import java.io.File;
import java.io.FileOutputStream;

public class BitmapSaver {

	public static void saveBitmap(File file, Bitmap.CompressFormat format, Bitmap bitmap) {
		saveBitmapWithQuality(file, format, bitmap, 90);
	}

	public static void saveLowQuality(File file, Bitmap.CompressFormat format, Bitmap bitmap) {
		saveBitmapWithQuality(file, format, bitmap, 30);
	}

	public static void saveOriginalQuality(File file, Bitmap.CompressFormat format, Bitmap bitmap) {
		saveBitmapWithQuality(file, format, bitmap, 100);
	}


	public static void saveMediumQuality(File file, Bitmap.CompressFormat format, Bitmap bitmap) {
		saveBitmapWithQuality(file, format, bitmap, 80);
	}

	/**
	 * Exceptions are logged rather than rethrown, so this method returns normally whether or not
	 * the file was written.
	 */
	private static void saveBitmapWithQuality(File file, Bitmap.CompressFormat format, Bitmap bitmap, int quality) {
		FileUtils.ensureFileExists(file);
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file);
			bitmap.compress(format, quality, fos);
			fos.flush();
			fos.close();
		} catch (Exception e) {
			Logger.error("DemoUi", e, "");
		} finally {
			// On success the stream is already closed and this second close does nothing; it
			// matters when compress or flush threw first, and any error from it is dropped.
			if (fos != null) {
				try {
					fos.close();
				} catch (Exception ignored) {
				}
			}
		}
	}

	/**
	 * Same as saveBitmap, so the quality is 90.
	 */
	public static void save(File file, Bitmap.CompressFormat format, Bitmap bitmap) {
		saveBitmap(file, format, bitmap);
	}
}
