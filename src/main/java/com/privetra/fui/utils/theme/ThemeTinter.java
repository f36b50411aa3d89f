package com.privetra.fui.utils.theme;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

/**
 * Tints the editor's bars with the colour scheme's colour and redraws the editor view.
 */
public class ThemeTinter {

    public static void apply(AppCompatActivity activity, View editorView, Activity host, int color) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setBackgroundDrawable(new ColorDrawable(color));
        }
        activity.getWindow().setStatusBarColor(color);
        if (host != null && host != activity) {
            host.getWindow().setStatusBarColor(color);
        }
        if (editorView != null) {
            editorView.invalidate();
        }
    }
}
