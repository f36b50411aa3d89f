package com.privetra.fui.net.upgrade.install;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import chain.Step;
import chain.StepResult;

/**
 * The step before installing a downloaded APK: from Android O the app needs the user's leave to
 * install packages; without it the settings page for that leave is opened and the chain stops.
 */
public class Installer implements Step {
    private final Context context;

    public Installer(Context context) {
        this.context = context;
    }

    @Override
    public StepResult run() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O || context.getPackageManager().canRequestPackageInstalls()) {
            return StepResult.NEXT;
        }
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:" + context.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        return StepResult.STOP;
    }
}
