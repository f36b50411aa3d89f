/*
 * Stores the registry's JSON font list as one string in the private "typeface" SharedPreferences,
 * through a lazily created singleton.
 */
package com.privetra.typeface;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class TypefaceFontStore {
    private static final String PREFS_NAME = "typeface";
    private final SharedPreferences prefs;

    private TypefaceFontStore(Context context) {
        this.prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private volatile static TypefaceFontStore instance = null;

    /**
     * Double-checked locking on the volatile field builds one instance. Later calls ignore their
     * context argument.
     */
    private static TypefaceFontStore getInstance(Context context) {
        if (instance == null) {
            synchronized (TypefaceFontStore.class) {
                if (instance == null) {
                    instance = new TypefaceFontStore(context);
                }
            }
        }

        return instance;
    }

    private static final String KEY_FILE_NAMES = "typeface_fonts";

    /**
     * Returns "" when nothing is stored, which TypefaceRegistry.loadTypefaces treats as no list.
     */
    public static String getFontsPref(Context context) {
        return getInstance(context).prefs.getString(KEY_FILE_NAMES, "");
    }

    public static void setFontsPref(Context context, String fileNames) {
        // A null or empty value removes the key rather than storing "".
        if (TextUtils.isEmpty(fileNames)) {
            getInstance(context).prefs.edit().remove(KEY_FILE_NAMES).apply();
        } else {
            getInstance(context).prefs.edit().putString(KEY_FILE_NAMES, fileNames).apply();
        }
    }
}
