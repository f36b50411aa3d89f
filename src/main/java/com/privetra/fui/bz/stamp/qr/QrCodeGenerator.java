/*
 * Renders QR code bitmaps with the AwesomeQR renderer and saves scaled copies of bitmaps to a
 * cache folder. generate builds a RenderOption from the content, size, optional logo, optional
 * translucent background and color theme, and returns null if rendering throws. The cache helpers
 * share saveScaledToCache and differ only in the scale ratio, with 1 for the full image and 0.1
 * for a thumbnail.
 */
package com.privetra.fui.bz.stamp.qr;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;

import com.github.sumimakito.awesomeqr.AwesomeQrRenderer;
import com.github.sumimakito.awesomeqr.option.RenderOption;
import com.github.sumimakito.awesomeqr.option.background.StillBackground;
import com.github.sumimakito.awesomeqr.option.logo.Logo;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.privetra.common.image.BitmapSaver;
import com.privetra.common.image.BitmapUtils;
import com.privetra.common.image.DateUtil;
import com.privetra.common.tool.ImageUtils;
import com.privetra.common.util.DisplayUtil;
import com.privetra.fui.R;
import com.privetra.track.Logger;

import java.io.File;

public class QrCodeGenerator {

    /**
     * Returns null on any rendering exception. The caller then clears its image view.
     */
    static Bitmap generate(Bitmap centerBitmap, Bitmap backgroundBitmap, int qrColor,
            int qrSize, String content) {
        boolean hasBackground = BitmapUtils.isValid(backgroundBitmap);

        RenderOption parameter = new RenderOption();
        parameter.setContent(content);
        parameter.setSize(qrSize);
        parameter.setBorderWidth(DisplayUtil.dpToPx(8));

        // The highest error correction level leaves the code readable while the logo covers part
        // of its center.
        parameter.setEcl(ErrorCorrectionLevel.H);
        parameter.setPatternScale(0.35f);
        parameter.setRoundedPatterns(true);

        parameter.setClearBorder(true);

        if (BitmapUtils.isValid(centerBitmap)) {
            Logo logo = new Logo();
            logo.setBitmap(centerBitmap);
            logo.setBorderRadius(DisplayUtil.dpToPx(4));
            logo.setBorderWidth(DisplayUtil.dpToPx(4));
            // The logo takes a scale of 0.2, and its clipping rect covers the whole center bitmap,
            // so none of it is cropped away.
            logo.setScale(0.2f);
            int width = centerBitmap.getWidth();
            int height = centerBitmap.getHeight();
            logo.setClippingRect(new RectF(0, 0, width, height));
            parameter.setLogo(logo);
        }

        if (hasBackground) {
            StillBackground background = new StillBackground();
            // The renderer gets a copy from BitmapUtils.copyBitmap rather than the caller's
            // background bitmap, which the activity may recycle later.
            background.setBitmap(BitmapUtils.copyBitmap(backgroundBitmap));
            background.setClippingRect(new Rect(0, 0, backgroundBitmap.getWidth(), backgroundBitmap.getHeight()));
            background.setAlpha(0.4f);
            parameter.setBackground(background);
        }

        com.github.sumimakito.awesomeqr.option.color.Color theme = new com.github.sumimakito.awesomeqr.option.color.Color();
        theme.setLight(Color.WHITE);
        theme.setDark(qrColor);
        // -1 as an ARGB int is 0xFFFFFFFF, opaque white.
        theme.setBackground(-1);
        // Auto color is turned on only when a background image is present.
        theme.setAuto(hasBackground);
        parameter.setColor(theme);

        Bitmap bitmap;
        try {
            bitmap = AwesomeQrRenderer.render(parameter)
                    .getBitmap();
        } catch (Exception e) {
            bitmap = null;
        }
        return bitmap;
    }

    public static String saveQrToCache(Context context, Bitmap bitmap) {
        return saveScaledToCache(context, bitmap, 1f);
    }

    public static String saveThumbnailToCache(Context context, Bitmap bitmap) {
        return saveScaledToCache(context, bitmap, 0.1f);
    }

    /**
     * Scales the longer side to the qrcode_size dimension times ratio and keeps the aspect ratio
     * with integer math. For example, a size of 600 with ratio 0.1 gives 60, and an 800x400
     * (height x width) bitmap becomes 60 high and 400*60/800 = 30 wide. An invalid bitmap returns
     * null without writing anything.
     */
    private static String saveScaledToCache(Context context, Bitmap bitmap, float ratio) {
        if (!ImageUtils.isValidBitmap(bitmap)) {
            return null;
        }
        File qrCache = new File(context.getCacheDir(), "qrcode");
        qrCache.mkdirs();
        String timestamp = DateUtil.currentTimestamp();
        // The file name is the current timestamp, so two saves with the same timestamp target the
        // same file.
        File imageFile = new File(qrCache, timestamp + ".webp");
        int qrSize = (int) (DisplayUtil.getDimen(R.dimen.qrcode_size) * ratio);
        int width, height;
        if (bitmap.getHeight() > bitmap.getWidth()) {
            height = qrSize;
            width = bitmap.getWidth() * qrSize / bitmap.getHeight();
        } else {
            width = qrSize;
            height = bitmap.getHeight() * qrSize / bitmap.getWidth();
        }
        Bitmap scaledBitmap = BitmapUtils.scaleToSize(bitmap, width, height);
        BitmapSaver.saveMediumQuality(imageFile, Bitmap.CompressFormat.WEBP, scaledBitmap);
        // Both the scaled bitmap and the input bitmap are passed to recycleBitmapArray, so callers
        // should not use the input after this call.
        ImageUtils.recycleBitmapArray(scaledBitmap, bitmap);
        Logger.debug("FuiLog", imageFile.toString());
        return imageFile.toString();
    }
}
