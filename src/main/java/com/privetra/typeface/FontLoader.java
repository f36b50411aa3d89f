/*
 * Installs font files whose names carry layout data, registers them with TypefaceRegistry, and
 * turns assets or saved paths into Android Typefaces. installFontFile/installFontStream save the
 * stream under the last part of its name, parse index, id and offsets from the earlier parts, and
 * hand a PathTypeface to TypefaceRegistry.addTypeface, which persists it. loadTypefaceFromPath
 * reads .ttf assets directly and unpacks .zip assets into files/fonts on first use. init must run
 * first, because installFontFile, loadTypefaceFromPath and the registry's save through
 * getAppContext read the stored context.
 */
package com.privetra.typeface;

import android.content.Context;
import android.graphics.Typeface;

import com.privetra.common.util.ContextHolder;
import com.privetra.common.util.FileUtils;
import com.privetra.track.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class FontLoader {

    /**
     * Split as a regex by String.split, but "_" has no special meaning there, so it splits
     * literally.
     */
    static String separator = "_";
    public static String defaultFontId = "10";
    private static Context appContext;
    /**
     * Until this runs, appContext is null and every method that reads it fails.
     */
    public static void init(Context appContext) {
        ContextHolder.setContext(appContext);
        FontLoader.appContext = appContext;
    }

    public static Context getAppContext(){
        return appContext;
    }

    /**
     * The stream is closed before the result is checked, and the source file is deleted only on
     * true.
     */
    public static boolean installFontFile(String fontsRoot, File file) throws IOException {
        FileInputStream input = new FileInputStream(file);
        boolean succeed;
        try {
            succeed = installFontStream(appContext,fontsRoot, file.getName(), input);
        } finally {
            FileUtils.closeQuietly(input);
        }

        if(succeed){
            file.delete();
        }

        return succeed;
    }

    /**
     * Returns false only when the name has no separator; once the file is written it returns true,
     * even if the name failed to parse and the file was deleted. For example,
     * "f_2_5_0.1_0.2_3_A.ttf" is saved as "A.ttf" with index 2, id 5 and offsets 0.1, 0.2 and 3.
     */
    public static boolean installFontStream(Context context,String fontsRoot, String originFileName, InputStream in) throws IOException {
        if (!originFileName.contains(separator)) {
            Logger.debug(Typeface.class.getSimpleName(),"Not split:%s",originFileName);
            return false;
        }

        // The file is written before any parsing, which is why a failed parse must delete it
        // below.
        String filePath = writeFontFile(fontsRoot,originFileName, in);
        // name parts: [1] index, [2] id, then x, y and one-char factors; names without an id derive it from the index
        String[] splits = originFileName.split(separator);
        try {
            TypefaceRegistry.addTypeface(context,new PathTypeface(Integer.parseInt(splits[1]), Integer.parseInt(splits[2]), filePath,
                    new TypefaceOffset(Float.valueOf(splits[3]), Float.valueOf(splits[4]), Float.valueOf(splits[5]))));
        } catch (NumberFormatException e) {
            // For example, "f_2_0.1_0.2_3_A.ttf" fails at parseInt("0.1") above and lands here
            // with index 2, id toTypefaceId("2") and offsets 0.1, 0.2 and 3.
            try {
                TypefaceRegistry.addTypeface(context,new PathTypeface(Integer.parseInt(splits[1]), toTypefaceId(splits[1]), filePath,
                        new TypefaceOffset(Float.valueOf(splits[2]), Float.valueOf(splits[3]), Float.valueOf(splits[4]))));
            } catch (NumberFormatException e1) {
                File file = new File(filePath);
                Logger.debug(Typeface.class.getSimpleName(),"unknown file:%s", file);
                FileUtils.deleteFiles(file);
            }
        }

        return true;
    }

    // maps a font index to its typeface id; anything else gets 100
    public static int toTypefaceId(String key) {
        switch (key) {
            case "0": {
                return 113;
            }
            case "1": {
                return 112;
            }
            case "2": {
                return 111;
            }
            case "3": {
                return 120;
            }
            case "4": {
                return 121;
            }
            case "5": {
                return 122;
            }
            case "6": {
                return 131;
            }
            case "7": {
                return 132;
            }
            case "8": {
                return 141;
            }
            case "9": {
                return 142;
            }
            case "10": {
                return 151;
            }


            default:
                return 100;
        }
    }

    /**
     * Saves the stream under the last separated part of the file name.
     *
     * @return the path of the saved file
     */
    private static String writeFontFile(String fontsRoot, String originFileName, InputStream input) throws IOException {

        // For example, "a_1_x.ttf" is saved as "x.ttf", so two sources that end alike share one
        // target name.
        String fontName = getNameSuffix(originFileName);
        String filePath = FileUtils.saveStream(fontsRoot, fontName, input);
        return filePath;
    }

    /**
     * @return the part after the last separator, or the name itself if it has fewer than two parts
     */
    public static String getNameSuffix(String originFileName) {
        if(originFileName == null){
            return "";
        }
        // String.split drops trailing empty strings, so "a_" yields one part and is returned
        // unchanged.
        String[] split = originFileName.split(separator);
        if(split != null && split.length >=2 ){
            return split[split.length - 1];
        }

        return originFileName;
    }



    /**
     * Loads a .ttf asset directly; a zipped asset is copied out and unpacked into the fonts dir once.
     */
    public static Typeface loadTypefaceFromPath(String fontURI) {
        // Any URI not ending in .ttf or .zip, ignoring case, also gets null.
        if (fontURI == null) {
            return null;
        }

        if (fontURI.toLowerCase().endsWith(".ttf")) {
            return Typeface.createFromAsset(appContext.getAssets(), fontURI);
        }

        if (fontURI.toLowerCase().endsWith(".zip")) {
            File fontsDir = getFontsDir(appContext);
            // The part after the first separator names the zip. For example, "fonts/Foo.zip" gives
            // zipName "Foo.zip" and ttfPath files/fonts/Foo.
            String zipName = fontURI.substring(fontURI.indexOf(File.separator) + 1);
            String ttfPath = fontsDir + File.separator + zipName.replaceAll(".zip", "");
            File ttfFile = new File(ttfPath);
            // An already unpacked font is reused, so the copy and unzip happen only once per
            // asset.
            if (ttfFile.exists()) {
                return Typeface.createFromFile(ttfFile);
            }

            // The copy target is the files dir, and the next step expects the zip at
            // fontsDir/zipName.
            FileUtils.copyAssetsRecursive(appContext, fontURI, fontsDir.getParent());

            try {
                FileUtils.unzipStripRoot(new File(fontsDir + File.separator + zipName));
                return Typeface.createFromFile(ttfFile);
            } catch (IOException e) {
                Logger.debug(Typeface.class.getSimpleName(), "Er :", e);
            } finally {
                // Runs on success and on failure, so only the unpacked font stays on disk.
                FileUtils.deletePaths(fontsDir + File.separator + zipName);
            }

        }

        return null;
    }

    public static File getFontsDir(Context context) {
        String typeFaceDir = "fonts";

        return new File(context.getFilesDir(), typeFaceDir);
    }

    /**
     * Any failure, such as the empty path of TypefaceRegistry.defaultTypeface, yields the
     * normal-style default typeface instead.
     */
    public static android.graphics.Typeface createTypeface(PathTypeface pathTypeface) {
        try {
            return android.graphics.Typeface.createFromFile(pathTypeface.path);
        } catch (Exception e) {
            return android.graphics.Typeface.defaultFromStyle(android.graphics.Typeface.NORMAL);
        }
    }
}
