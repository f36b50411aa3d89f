package com.privetra.fui.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastHelper {

    public static void show(Context context, int resId) {
        Toast.makeText(context.getApplicationContext(), resId, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, int resId) {
        Toast.makeText(context.getApplicationContext(), resId, Toast.LENGTH_LONG).show();
    }
}
