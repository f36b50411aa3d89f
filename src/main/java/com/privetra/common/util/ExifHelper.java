package com.privetra.common.util;

import android.content.Context;
import android.media.ExifInterface;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Pair;

import java.io.IOException;
import java.io.InputStream;

/**
 * Carries the edit recipe and the app's markers in a saved JPEG's EXIF: the recipe
 * (Saving.getSignature or SavingHelper.toSavingKey, six fields joined by ':') in ImageDescription,
 * the status in Artist, the day card key in Software and the avatar tag in ImageUniqueID.
 */
public class ExifHelper {

    private static final String TAG_RECIPE = ExifInterface.TAG_IMAGE_DESCRIPTION;
    private static final String TAG_STATUS = ExifInterface.TAG_ARTIST;
    private static final String TAG_DAY = ExifInterface.TAG_SOFTWARE;
    private static final String TAG_AVAILABLE = ExifInterface.TAG_IMAGE_UNIQUE_ID;
    private static final String SEPARATOR = ":";
    private static final int FIELD_COUNT = 6;

    /** The tags of the source photo that the edited copy keeps. */
    private static final String[] COPIED_TAGS = {
            ExifInterface.TAG_DATETIME, ExifInterface.TAG_MAKE, ExifInterface.TAG_MODEL,
            ExifInterface.TAG_GPS_LATITUDE, ExifInterface.TAG_GPS_LATITUDE_REF,
            ExifInterface.TAG_GPS_LONGITUDE, ExifInterface.TAG_GPS_LONGITUDE_REF,
    };

    /**
     * Copies the source photo's date, camera and GPS tags to dstPath and, when given, writes the
     * recipe. The saved bitmap is already upright, so the orientation is not copied.
     */
    public static void copyExifFromUri(Context context, Uri src, String dstPath, String signature) {
        try {
            ExifInterface dst = new ExifInterface(dstPath);
            if (src != null) {
                try (InputStream in = context.getContentResolver().openInputStream(src)) {
                    if (in != null) {
                        ExifInterface source = new ExifInterface(in);
                        for (String tag : COPIED_TAGS) {
                            String value = source.getAttribute(tag);
                            if (value != null) {
                                dst.setAttribute(tag, value);
                            }
                        }
                    }
                } catch (IOException | RuntimeException ignored) {
                    // a source without readable EXIF leaves only the recipe
                }
            }
            if (signature != null) {
                dst.setAttribute(TAG_RECIPE, signature);
            }
            dst.saveAttributes();
        } catch (IOException ignored) {
        }
    }

    /**
     * The recipe's fields (size, frame, matte, background, sticker, signature), or null when the
     * image carries none.
     */
    public static String[] parseFields(String path) {
        String recipe = read(path, TAG_RECIPE);
        if (TextUtils.isEmpty(recipe)) {
            return null;
        }
        String[] fields = recipe.split(SEPARATOR, FIELD_COUNT);
        return fields.length < FIELD_COUNT ? null : fields;
    }

    public static boolean hasParsedFields(String path) {
        return parseFields(path) != null;
    }

    /**
     * A name holding the recipe's separator would break parseFields once it is part of a recipe.
     */
    public static boolean hasMarker(String fileName) {
        return fileName != null && fileName.contains(SEPARATOR);
    }

    public static boolean isProOnly(String path) {
        return !TextUtils.isEmpty(read(path, TAG_RECIPE));
    }

    /**
     * (longitude, latitude) of the photo, or null without GPS tags.
     */
    public static Pair<Double, Double> readGpsCoordinates(String path) {
        try {
            float[] latLong = new float[2];
            if (new ExifInterface(path).getLatLong(latLong)) {
                return new Pair<>((double) latLong[1], (double) latLong[0]);
            }
        } catch (IOException | RuntimeException ignored) {
        }
        return null;
    }

    public static void setAvailable(String path, String tag) {
        write(path, TAG_AVAILABLE, tag);
    }

    /** value is "statusId!userId". */
    public static void setStatus(String path, String value) {
        write(path, TAG_STATUS, value);
    }

    public static void setPro(String path, String savingKey) {
        write(path, TAG_RECIPE, savingKey);
    }

    public static void setDay(String path, String key) {
        write(path, TAG_DAY, key);
    }

    private static String read(String path, String tag) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        try {
            return new ExifInterface(path).getAttribute(tag);
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    private static void write(String path, String tag, String value) {
        try {
            ExifInterface exif = new ExifInterface(path);
            exif.setAttribute(tag, value);
            exif.saveAttributes();
        } catch (IOException | RuntimeException ignored) {
        }
    }
}
