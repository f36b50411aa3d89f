/*
 * Static startup entry point that takes a context and configuration strings; as written, calling
 * init does no work.
 */
package com.privetra.fui.data;

import android.content.Context;

import com.privetra.fui.bz.bundle.util.ConfigStrings;

public class StartupHelper {
    private static String TAG = StartupHelper.class.getSimpleName();

    public static void init(Context context, ConfigStrings config) {
    }
}
