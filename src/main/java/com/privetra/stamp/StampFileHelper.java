/*
 * Handles stamp output files and bundled fonts. saveBitmap creates a PNG file in the stamp
 * directory and returns it at once, while the bitmap is written on the computation scheduler and
 * the file is then shared on the main thread. initFonts registers typefaces, installs two zipped
 * asset fonts through the cache directory, then adds the default typeface.
 */
package com.privetra.stamp;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import io.reactivex.Observable;

import com.privetra.common.image.BitmapSaver;
import com.privetra.common.util.ActivityUtils;
import com.privetra.common.util.ContextHolder;
import com.privetra.common.util.FileUtils;
import com.privetra.common.util2.StorageUtils;
import com.privetra.track.Logger;
import com.privetra.typeface.FontLoader;
import com.privetra.typeface.TypefaceRegistry;

import java.io.File;
import java.io.FileInputStream;

public class StampFileHelper {

	private static final String TAG = StampFileHelper.class.getSimpleName();
	/**
	 * The same relative path both builds the stamp directory and recognizes stamp paths.
	 */
	private static String stampDirName = "fui" + File.separator + "stamp";

	public static boolean isStampPath(final String path) {
		if (TextUtils.isEmpty(path)) {
			return false;
		}
		// Substring match, so "/x/fui/stamp/a.png" returns true wherever the segment appears.
		return path.contains(stampDirName);
	}

	public static File getStampDir(Context context) {
		return StorageUtils.getFileInDir(context, stampDirName);
	}

	/**
	 * The returned file may not be written yet when the caller gets it; write errors are only
	 * logged.
	 */
	public static File saveBitmap(Bitmap bitmap) {
		File file = com.privetra.common.image.FileUtils.createPngFile(getStampDir(ContextHolder.getContext()), "");
		saveAsync(ContextHolder.getContext(), file, bitmap);
		return file;
	}

	private static void saveAsync(Context context, File file, Bitmap bitmap) {
		Observable.fromCallable(() -> compressToFile(file, bitmap)).subscribeOn(io.reactivex.schedulers.Schedulers.computation())
			.observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
			.subscribe(savedFile -> shareFile(context, savedFile), StampFileHelper::logError);

	}

	private static File compressToFile(File file, Bitmap bitmap) {
		BitmapSaver.saveOriginalQuality(file, Bitmap.CompressFormat.PNG, bitmap);
		return file;
	}

	private static void shareFile(Context context, File file) {
		ActivityUtils.shareFile(context, file);
	}

	static boolean initFonts(Context context) {
		TypefaceRegistry.loadTypefaces(context);

		installFont(context, "f_2_111_0.008_0_3_yizhangfangzhuan.TTF.zip");

		installFont(context, "f_7_132_0.01_-0.15_0_HanYiLeMiao.ttf.zip");

		TypefaceRegistry.addTypeface(context, TypefaceRegistry.defaultTypeface());
		return true;
	}

	private static void installFont(Context context, String name) {
		// Removes every ".zip" occurrence, so "a.ttf.zip" becomes "a.ttf".
		String fontName = name.replace(".zip", "");
		String suffix = FontLoader.getNameSuffix(fontName);

		// Skips installation when a registered typeface path already contains this font's suffix.
		if (TypefaceRegistry.hasPathContaining(suffix)) {
			Logger.debug(TAG, "Already in: %s", fontName);
			return;
		}

		FileInputStream unset = null;
		File unsetDir = null;
		try {
			String externalPath = "fonts/" + name;
			File cacheDir = context.getCacheDir();
			// The zip is copied to cacheDir/fonts/name and unpacked there, then the archive is
			// deleted; the unpacked file is expected at the same path without ".zip".
			FileUtils.copyAssetsRecursive(context, externalPath, cacheDir.getAbsolutePath());
			File unzipDir = new File(cacheDir, externalPath);
			Logger.debug(TAG, "Copy in: %s, %b", unzipDir, unzipDir.exists());
			FileUtils.unzipStripRoot(unzipDir);
			FileUtils.deleteFiles(new File[]{unzipDir});
			unsetDir = new File(cacheDir, externalPath.replace(".zip", ""));
			Logger.debug(TAG, "Unpack in: %s, %b", unsetDir, unsetDir.exists());

			File binDir = FontLoader.getFontsDir(context);
			unset = new FileInputStream(unsetDir);
			// Streams the unpacked font into the fonts directory, then removes the cached copy.
			FontLoader.installFontStream(context, binDir.getAbsolutePath(), fontName, unset);
			Logger.debug(TAG, "Finish Copy %s", name);
			FileUtils.deleteFiles(new File[]{unsetDir});
		} catch (Exception e) {
			Logger.debug(TAG, e, "");
		} finally {
			FileUtils.closeQuietly(unset);
		}
	}

	@SuppressWarnings("unused")
	private static void logError(Throwable e) {
		Logger.debug(TAG, e, "");
	}

}
