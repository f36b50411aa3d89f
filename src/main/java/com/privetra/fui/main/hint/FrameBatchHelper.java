/*
 * Helpers for batch framing and for the purchase prompt. One pair reads and writes a list of
 * selected images as a parcelable extra on an Intent, always under the same key. The other pair
 * shows the shared DialogHelper purchase dialog with code 6000. If the dialog appears, they attach
 * a one-shot listener that records event 1916 or 1917 and opens PayActivity on success.
 */
package com.privetra.fui.main.hint;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.privetra.fui.bz.pickers.imagepicker.model.SelectedImage;
import com.privetra.fui.net.dialog.DialogHelper;
import com.privetra.fui.pay.PayActivity;
import com.privetra.track.analytics.EventTracker;

import java.util.ArrayList;

public class FrameBatchHelper {
    public static int defaultCount = 1;

    public static ArrayList<SelectedImage> getBatchImages(Intent intent) {
        // A null intent gives null. A missing extra also gives no list, so callers must handle
        // null.
        return intent == null ? null : intent.<SelectedImage>getParcelableArrayListExtra("add_frame_batch_images");
    }

    public static void setBatchImages(Intent intent, ArrayList<SelectedImage> selectedImages) {
        if (intent == null) {
            return;
        }
        // The key must stay identical to the one read in getBatchImages, or the list is written
        // but never found.
        intent.putExtra("add_frame_batch_images", selectedImages);
    }

    /**
     * 弹出购买对话框，购买成功后打开支付页
     */
    public static boolean checkAndRequestPay(Context context) {
        DialogHelper dialog = DialogHelper.getInstance();
        boolean isShow = dialog.showDialog(context, 6000);
        if (isShow) {
            // The listener is attached only when the dialog actually showed. It clears itself on
            // the first result, so this handler does not stay on the shared singleton for later
            // dialogs.
            dialog.setListener((isSuccess, dialogType, productIDs) -> {
                EventTracker.track(context, isSuccess ? 1916 : 1917);
                dialog.setListener(null);
                if (isSuccess) {
                    // The context is cast to Activity, so a non-Activity context throws
                    // ClassCastException here on success.
                    PayActivity.start((Activity) context);
                }
            });
        }
        return isShow;
    }

    public static boolean checkAndRequestPayAlt(Context context) {
        DialogHelper dialog = DialogHelper.getInstance();
        // This is the same flow as checkAndRequestPay, except the dialog is requested through
        // showImmediately instead of showDialog.
        boolean isShow = dialog.showImmediately(context, 6000);
        if (isShow) {
            dialog.setListener((isSuccess, dialogType, productIDs) -> {
                EventTracker.track(context, isSuccess ? 1916 : 1917);
                dialog.setListener(null);
                if (isSuccess) {
                    PayActivity.start((Activity) context);
                }
            });
        }
        return isShow;
    }
}
