package com.privetra.common.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.TextView;

import com.privetra.common.image.UriResolver;

import java.io.File;

public class ActivityUtils {

    /**
     * True while the activity can still show something: not null, finishing or destroyed.
     */
    public static boolean isAlive(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    public static boolean isValid(Activity activity) {
        return isAlive(activity);
    }

    public static boolean isActivityValid(Activity activity) {
        return isAlive(activity);
    }

    public static boolean isActivityAlive(Activity activity) {
        return isAlive(activity);
    }

    /**
     * Takes an Activity or an interface an activity implements (e.g. LifecycleActivity).
     */
    public static boolean isActive(Object activity) {
        return activity instanceof Activity && isAlive((Activity) activity);
    }

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static void setActive(View view, boolean active) {
        view.setActivated(active);
    }

    /**
     * A software layer for drawing that hardware rendering lacks (e.g. Paint.setShadowLayer).
     */
    public static void setHardwareAccelerated(View view, boolean accelerated) {
        view.setLayerType(accelerated ? View.LAYER_TYPE_HARDWARE : View.LAYER_TYPE_SOFTWARE, null);
    }

    /**
     * With input disabled a text view takes focus without calling up the soft keyboard.
     */
    public static void setInputEnabled(View view, boolean enabled) {
        if (view instanceof TextView) {
            ((TextView) view).setShowSoftInputOnFocus(enabled);
        } else {
            view.setFocusable(enabled);
        }
    }

    public static void scanFile(Context context, File file) {
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, null);
    }

    public static void notifyMediaScan(Context context, File file) {
        scanFile(context, file);
    }

    /**
     * Lets the media store drop a deleted file: scanning a missing path removes its entry.
     */
    public static void notifyFileDeleted(Context context, File file) {
        scanFile(context, file);
    }

    public static void openUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        start(context, intent);
    }

    /**
     * Opens packageName.className of this app, e.g. ("com.privetra.fui.pay", "PayActivity").
     */
    public static void openActivity(Activity activity, String packageName, String className) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(activity, packageName + "." + className));
        start(activity, intent);
    }

    public static void openFile(Activity activity, File file) {
        viewFile(activity, file);
    }

    public static void viewFile(Activity activity, File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(UriResolver.toContentUri(activity, Uri.fromFile(file)), mimeType(file));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        start(activity, intent);
    }

    public static void shareFile(Context context, File file) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(mimeType(file));
        intent.putExtra(Intent.EXTRA_STREAM, UriResolver.toContentUri(context, Uri.fromFile(file)));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        start(context, Intent.createChooser(intent, null));
    }

    /**
     * Entry name of a resource, e.g. "stamp_thumb_round_1".
     */
    public static String getResourceName(int resId) {
        return ContextHolder.getContext().getResources().getResourceEntryName(resId);
    }

    public static String getResName(int resId) {
        return getResourceName(resId);
    }

    /**
     * The resource's path inside the apk, e.g. "res/drawable/shader_wood.png".
     */
    public static String getResourcePath(Context context, int resId) {
        android.util.TypedValue value = new android.util.TypedValue();
        context.getResources().getValue(resId, value, true);
        return value.string == null ? "" : value.string.toString();
    }

    private static String mimeType(File file) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(file.getName());
        String type = extension == null ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
        return type == null ? "*/*" : type;
    }

    private static void start(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException ignored) {
            // nothing on the device handles it
        }
    }
}
