package com.privetra.common.util.toast;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.widget.Toast;

import com.privetra.common.R;
import com.privetra.common.util.ContextHolder;
import com.privetra.common.util.DisplayUtil;

/**
 * The app's toast facade: every overload resolves its text and hands it to the toast2 engine,
 * which shows it near the bottom of the screen. Durations are Toast.LENGTH_SHORT/LONG or ms.
 */
public class ToastUtils {

    private static final int OFFSET_Y_DP = 64;

    public static void show(Context context, CharSequence text, int duration) {
        if (text == null) {
            return;
        }
        com.privetra.common.toast2.ToastUtils.INSTANCE.show(text, duration, 0, DisplayUtil.dpToPx(OFFSET_Y_DP));
    }

    public static void show(Context context, int resId, int duration) {
        show(context, text(context, resId), duration);
    }

    public static void show(Context context, CharSequence text) {
        show(context, text, Toast.LENGTH_SHORT);
    }

    public static void show(Context context, int resId) {
        show(context, resId, Toast.LENGTH_SHORT);
    }

    public static void show(CharSequence text) {
        show(ContextHolder.getContext(), text);
    }

    public static void show(int resId) {
        show(ContextHolder.getContext(), resId);
    }

    public static void show(int resId, Object... formatArgs) {
        Context context = ContextHolder.getContext();
        show(context, context.getString(resId, formatArgs));
    }

    public static void showLong(Context context, CharSequence text) {
        show(context, text, Toast.LENGTH_LONG);
    }

    public static void showLong(Context context, int resId) {
        show(context, resId, Toast.LENGTH_LONG);
    }

    public static void showLong(int resId) {
        showLong(ContextHolder.getContext(), resId);
    }

    public static void showLongText(CharSequence text) {
        showLong(ContextHolder.getContext(), text);
    }

    public static void showLongRes(int resId) {
        showLong(resId);
    }

    public static void showShort(int resId) {
        show(resId);
    }

    public static void showShort(CharSequence text) {
        show(text);
    }

    public static void showShortRes(int resId) {
        show(resId);
    }

    public static void showHint(int resId) {
        show(resId);
    }

    public static void showHint(CharSequence text) {
        show(text);
    }

    public static void showHint(Context context, int resId) {
        show(context, resId);
    }

    public static void showToast(int resId) {
        show(resId);
    }

    public static void showToast(CharSequence text) {
        show(text);
    }

    public static void showToast(Context context, int resId) {
        show(context, resId);
    }

    public static void showToast(Context context, CharSequence text) {
        show(context, text);
    }

    public static void showToastText(Context context, CharSequence text) {
        show(context, text);
    }

    public static void showMessage(int resId) {
        show(resId);
    }

    public static void showMessage(CharSequence text) {
        show(text);
    }

    public static void showError(int resId) {
        showLong(resId);
    }

    public static void showError(CharSequence text) {
        showLongText(text);
    }

    public static void showErrorToast(Context context, int resId) {
        showLong(context, resId);
    }

    public static void showWarning(CharSequence text) {
        showLongText(text);
    }

    public static void showWarning(Context context, int resId) {
        showLong(context, resId);
    }

    public static void showAlert(CharSequence text) {
        showLongText(text);
    }

    public static void showRes(int resId) {
        show(resId);
    }

    public static void showRes(Context context, int resId) {
        show(context, resId);
    }

    public static void showRes(Context context, int resId, int duration) {
        show(context, resId, duration);
    }

    public static void showResId(int resId) {
        show(resId);
    }

    public static void showResource(int resId) {
        show(resId);
    }

    public static void showTextRes(int resId) {
        show(resId);
    }

    public static void showText(CharSequence text) {
        show(text);
    }

    public static void showIn(Context context, int resId) {
        show(context, resId);
    }

    /**
     * Shown only in a debuggable build.
     */
    public static void showDebug(CharSequence text) {
        Context context = ContextHolder.getContext();
        if ((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            show(context, text);
        }
    }

    /**
     * Tells the user a file was deleted; true once the toast is on its way.
     */
    public static boolean showDeletedToast(Context context) {
        show(context, R.string.file_deleted);
        return true;
    }

    /**
     * Takes the toasts shown so far off the screen.
     */
    public static void cancel(Activity activity) {
        com.privetra.common.toast2.ToastUtils.INSTANCE.cancel();
    }

    private static CharSequence text(Context context, int resId) {
        return (context != null ? context : ContextHolder.getContext()).getText(resId);
    }
}
