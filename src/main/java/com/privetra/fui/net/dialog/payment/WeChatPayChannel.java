/*
 * Pays through the com.tencent.mm package. It saves a QR image of the unit's compact label, with
 * the launcher icon as a logo, to a fixed file in external storage, then opens that app's scanner
 * shortcut. pay returns 1 if the package is missing and 2 if the QR file was not written. After
 * the scanner opens it shows a hint toast and returns 0; if the scanner cannot be started it
 * returns 1. deleteQrCode removes the same file.
 */
package com.privetra.fui.net.dialog.payment;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.privetra.common.image.BitmapSaver;
import com.privetra.common.image.QrCodeUtils;
import com.privetra.common.util.ActivityUtils;
import com.privetra.common.util.AppUtils;
import com.privetra.fui.R;
import com.privetra.fui.utils.SecureConfig;
import com.privetra.fui.utils.ToastHelper;

import java.io.File;

public class WeChatPayChannel extends PayChannel {

    /**
     * A single fixed path, so each payment overwrites the previous QR image; saveQrCode creates
     * its parent directory when needed.
     */
    private static final String qrCodePath = Environment.getExternalStorageDirectory().getAbsolutePath()
            + "/tencent/MicroMsg/WeiXin/fui_wechat_pay_qrcode.jpg";

    public static boolean deleteQrCode() {
        return new File(qrCodePath).delete();
    }

    private boolean createAndShareQr(Context context, int unit) {
        String uri = getPayUrl(context, unit);
        Bitmap image = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher_f);
        // A null bitmap from QR creation is caught in saveQrCode and counts as failure.
        Bitmap sharedQr = QrCodeUtils.createQrCodeWithLogo(uri, image, -1);
        return saveQrCode(context, sharedQr);
    }

    private static boolean openWeChatScanner(Context context) {
        Intent intent = new Intent("com.tencent.mm.action.BIZSHORTCUT");
        intent.setPackage("com.tencent.mm");
        intent.putExtra("LauncherUI.From.Scaner.Shortcut", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Returns false when no activity resolves for the intent; the catch below still covers a
        // start that fails afterwards.
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            return false;
        }

        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    private static boolean saveQrCode(Context context, Bitmap sharedQr) {
        if (sharedQr == null) {
            return false;
        }
        File qrCodeFile = new File(qrCodePath);
        File qrCodeDir = qrCodeFile.getParentFile();
        if (!qrCodeDir.exists()) {
            //noinspection ResultOfMethodCallIgnored
            qrCodeDir.mkdirs();
        }
        // Success is judged by whether the file exists after saving, not by a value from
        // BitmapSaver.
        BitmapSaver.saveMediumQuality(qrCodeFile, Bitmap.CompressFormat.JPEG, sharedQr);
        ActivityUtils.notifyMediaScan(context, qrCodeFile);
        return qrCodeFile.exists();
    }

    private static boolean launchScanner(Context context) {
        return openWeChatScanner(context);
    }

    @Override
    protected String getPayUrl(Context context, int unit) {
        return SecureConfig.getConfig().getCompactUnitLabel(unit);
    }

    @Override
    public int pay(Context context, int unit) {
        boolean scanFlag;
        if (!AppUtils.isPackageInstalled(context, "com.tencent.mm")) {
            return 1;
        }
        if (!createAndShareQr(context, unit)) {
            return 2;
        }
        scanFlag = launchScanner(context);
        if (scanFlag) {
            ToastHelper.showToast(context, R.string.setting_donate_wechat_hint);
        }
        // A failed scanner launch returns 1, the same code as a missing app, even though the QR
        // file was saved.
        return scanFlag ? 0 : 1;
    }

}
