/*
 * Builds the app's file locations from the Context's cache and files directories and from
 * StorageUtils folders, and several of them nest under others (frame, scene, sticker). Most
 * getters only construct File objects; getBatchThumbnailDir and createUploadFile also create their
 * directories. The two find methods list one level inside the scene or sticker folder, the same
 * folder that holds the custom scene and customer sticker paths.
 */
package com.privetra.fui.utils;

import android.content.Context;

import com.privetra.common.image.DateUtil;
import com.privetra.common.tool.AssetUtil;
import com.privetra.common.util.FileUtils;
import com.privetra.common.util2.StorageUtils;
import com.privetra.track.Logger;

import java.io.File;

public class FilePaths 
{
	/**
	 * This field is public and not final, so any code may change the folder that
	 * getCustomerStickerFile resolves to.
	 */
	public static String customerFolder = "00_customer_19999";

	public static File getBatchThumbnailDir(Context context)
	{
		File dir = new File(context.getCacheDir(), "batch_thumbnail");
		// The mkdirs result is ignored; the same File is returned whether or not creation
		// succeeded.
		dir.mkdirs();
		return dir;
	}
	
	public static File getTsfFile(Context context) 
	{
		// The key from AssetUtil.currentKey names a folder ending in ".rs" that holds the ".tsf"
		// file.
		return new File(StorageUtils.getBaseDir(context), AssetUtil.currentKey() + ".rs/.tsf");
	}
	
	public static File getLogoCacheDir(Context context)
	{
		return new File(context.getCacheDir(), "logo");
	}
	
	public static File getAvatarCacheDir(Context context)
	{
		return new File(context.getCacheDir(), "avatar");
	}
	
	public static File getCustomSceneDir(Context context) 
	{
		File sceneFile = new File(getSceneDir(context), "scene");
		// Resolves to files/scene/scene/aaa_custom_scene, inside the folder that findSceneFiles
		// lists.
		return new File(sceneFile, "aaa_custom_scene");
	}

	private static File getUploadDir(Context context)
	{
		return new File(context.getCacheDir(), "upload");
	}

	public static File getSceneDir(Context context) 
	{
		return new File(context.getFilesDir(), "scene");
	}

	public static File[] findStickerFiles(Context context)
	{
		File[] files = getStickerDir(context).listFiles();
		// Null means the directory cannot be listed or is empty, so callers get null rather than
		// an empty array.
		if(files == null || files.length < 1) 
		{
			return null;
		}
		for (File file : files)
		{
			// Only a child named exactly "sticker" counts, and its own listing is returned, i.e.
			// the entries of files/sticker/sticker.
			if("sticker".equals(file.getName()))
			{
				return file.listFiles();
			}
		}
		return null;
	}

	public static File[] findSceneFiles(Context context)
	{
		File[] files = getSceneDir(context).listFiles();
		if(files == null || files.length < 1) 
		{
			return null;
		}
		for (File file : files)
		{
			if("scene".equals(file.getName()))
			{
				return file.listFiles();
			}
		}
		return null;
	}

	public static File getFrameThumbDir(Context context)
	{
		return new File(getFrameDir(context), "thumb");
	}

	public static File getFrameRawDir(Context context)
	{
		return new File(getFrameDir(context), "raw");
	}

	private static File getFrameDir(Context context)
	{
		return new File(context.getFilesDir(), "frame");
	}

	public static File getStickerDir(Context context)
	{
		return new File(context.getFilesDir(), "sticker");
	}

	public static File getImageDir(Context context)
	{
		return new File(context.getFilesDir(), "image");
	}

	public static File getPosterDir(Context context)
	{
		return new File(context.getFilesDir(), "poster");
	}

	public static File getTemplateDir(Context context)
	{
		return new File(context.getFilesDir(), "template");
	}

	public static File getResOrderDir(Context context)
	{
		return new File(context.getFilesDir(), "resorder");
	}
	
	public static File getCustomerStickerFile(Context context) 
	{
		File sceneFile = new File(getStickerDir(context), "sticker");
		// Resolves to files/sticker/sticker/<customerFolder>, one of the entries findStickerFiles
		// returns.
		return new File(sceneFile, customerFolder);
	}

	public static File getDownloadDir(Context context)
	{
		return new File(getFuiDir(context), "download");
	}

	public static File getUastfDir(Context context)
	{
		return new File(context.getFilesDir(), "uastf");
	}

	public static File getFuiDir(Context context)
	{
		return StorageUtils.getFileInDir(context, "fui");
	}

	public static File createUploadFile(Context context, String rawUrl)
	{
		File dir = getUploadDir(context);
		dir.mkdirs();
		try
		{
			// The current timestamp is prefixed to rawUrl to form the name, and FileUtils creates
			// a unique file under it in the upload folder. Any failure is logged and yields null.
			return FileUtils.createUniqueFile(dir, DateUtil.currentTimestamp() + rawUrl);
		}
		catch (Exception e)
		{
			Logger.logError("JoeyFui", e, "");
			return null;
		}
	}


}
