package com.privetra.fui.utils.api.limit;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Traffic control of server calls: a call type is limited when it ran within the last minute.
 * Each check that passes records the call.
 */
public class ApiLimiter {

    private static final long WINDOW_MS = 60 * 1000L;

    public static boolean isLimited(Context context, int[] apiTypes) {
        SharedPreferences prefs = context.getSharedPreferences("api_limit", Context.MODE_PRIVATE);
        long now = System.currentTimeMillis();
        for (int type : apiTypes) {
            long last = prefs.getLong(String.valueOf(type), 0);
            if (last > 0 && now - last >= 0 && now - last < WINDOW_MS) {
                return true;
            }
        }
        SharedPreferences.Editor editor = prefs.edit();
        for (int type : apiTypes) {
            editor.putLong(String.valueOf(type), now);
        }
        editor.apply();
        return false;
    }
}
