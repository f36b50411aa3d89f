package com.privetra.common.util.widget;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.google.android.material.snackbar.Snackbar;

/**
 * A Material Snackbar with one action, shown over the content view of the activity given as
 * context. A context that is no activity has no view to hold a bar: the message goes out as a
 * toast, without the action.
 */
public class ActionSnackbar {

    private final Context context;

    private final String message;

    private final Snackbar snackbar;

    private ActionSnackbar(Context context, String message, Snackbar snackbar) {
        this.context = context;
        this.message = message;
        this.snackbar = snackbar;
    }

    public static ActionSnackbar make(Context context, String message, int durationMs) {
        Snackbar snackbar = null;
        if (context instanceof Activity) {
            View content = ((Activity) context).findViewById(android.R.id.content);
            if (content != null) {
                snackbar = Snackbar.make(content, message, Snackbar.LENGTH_LONG).setDuration(durationMs);
            }
        }
        return new ActionSnackbar(context, message, snackbar);
    }

    public ActionSnackbar setAction(int resId, View.OnClickListener listener) {
        if (snackbar != null) {
            snackbar.setAction(resId, listener);
        }
        return this;
    }

    public void show() {
        if (snackbar != null) {
            snackbar.show();
        } else if (context != null) {
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        }
    }

    public void dismiss() {
        if (snackbar != null) {
            snackbar.dismiss();
        }
    }
}
