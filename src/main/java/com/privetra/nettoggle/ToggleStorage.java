/*
 * A lazily created singleton wrapping the private SharedPreferences file ntsp. It stores the
 * breaker's off time, its key-map JSON and a separate imp_f_too string flag. Every setter uses
 * apply, which updates the in-memory preferences at once and writes to disk in the background.
 */
package com.privetra.nettoggle;

import android.content.Context;
import android.content.SharedPreferences;

public class ToggleStorage {

    private static ToggleStorage instance;
    private final SharedPreferences prefs;

    private ToggleStorage(final Context context) {
        prefs = context.getSharedPreferences("ntsp", Context.MODE_PRIVATE);
    }

    /**
     * The Context from the first call opens the preferences, and later contexts are ignored; the
     * whole check runs under the class lock.
     */
    private static ToggleStorage getInstance(final Context context) {
        synchronized (ToggleStorage.class) {
            if (instance == null) {
                synchronized (ToggleStorage.class) {
                    if (instance == null) {
                        instance = new ToggleStorage(context);
                    }
                }
            }
            return instance;
        }
    }

    public static long getOffTime(final Context context) {
        // Defaults to 0 when never set, which NetToggleState treats as no off window.
        return getInstance(context).prefs.getLong("net_toggle_off_time", 0);
    }

    public static void setOffTime(final Context ctx, final long time) {
        getInstance(ctx).prefs.edit().putLong("net_toggle_off_time", time).apply();
    }

    public static String getKeys(final Context context) {
        // Defaults to an empty string when nothing has been saved.
        return getInstance(context).prefs.getString("net_toggle_keys", "");
    }

    public static void setKeys(final Context ctx, final String keys) {
        SharedPreferences.Editor editor = getInstance(ctx).prefs.edit();
        // null removes the entry, so getKeys returns its default again.
        if (keys == null) {
            editor.remove("net_toggle_keys").apply();
        } else {
            editor.putString("net_toggle_keys", keys).apply();
        }
    }

    public static String getImpTooFlag(final Context context) {
        return getInstance(context).prefs.getString("imp_f_too", "");
    }

    public static void setImpTooFlag(final Context context, final String flag) {
        SharedPreferences.Editor editor = getInstance(context).prefs.edit();
        // Follows the same rule as setKeys: null removes the entry.
        if (flag == null) {
            editor.remove("imp_f_too").apply();
        } else {
            editor.putString("imp_f_too", flag).apply();
        }
    }

}
