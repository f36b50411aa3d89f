package com.privetra.nettoggle.ui;

import android.content.Context;
import android.widget.Toast;

import com.privetra.common.util.ContextHolder;
import com.privetra.fui.R;

/**
 * The app-wide hint of a background load: showFailed tells the user the load failed, dismiss
 * takes the hint away once a load succeeds.
 */
public class LoadingIndicator {

    private static Toast current;

    private LoadingIndicator() {
    }

    public static void showFailed() {
        Context context = ContextHolder.getContext();
        if (context == null) {
            return;
        }
        dismiss();
        current = Toast.makeText(context, R.string.nettoggle_load_failed, Toast.LENGTH_SHORT);
        current.show();
    }

    public static void dismiss() {
        if (current != null) {
            current.cancel();
            current = null;
        }
    }
}
