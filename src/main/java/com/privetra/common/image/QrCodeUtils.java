/*
 * Renders text as a square QR code bitmap with ZXing and can stamp a logo in its middle.
 * createQrCode turns the BitMatrix into black and background-colored pixels. overlayLogo copies
 * that bitmap, draws the logo centered at a tenth of the code's size, and recycles the plain code.
 * The fixed-size overload shrinks the logo first, recycling the source when a new bitmap was made.
 */
package com.privetra.common.image;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.text.TextUtils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.privetra.track.Logger;

import java.util.Hashtable;

public class QrCodeUtils {

    public static Bitmap scaleBitmap(Bitmap src, int size) {
        float rate = 0.1f;
        // The square's side is a tenth of size, so 500 gives 50 px.
        Bitmap scaled = BitmapUtils.scaleToSquare(src, (int) (size * rate));
        // The source is recycled only when scaleToSquare returned a different bitmap; in that case
        // the caller must not use src after this call.
        if (src != scaled) {
            BitmapUtils.recycleAll(src);
        }
        return scaled;
    }

    public static Bitmap createQrCodeWithLogo(String text, Bitmap logo, int bgColor) {
        int size = 500;
        final Bitmap scaledLogo = scaleBitmap(logo, size);
        return createQrCodeWithLogo(text, scaledLogo, size, bgColor);
    }

    public static Bitmap createQrCodeWithLogo(String text, Bitmap logo, int size, int bgColor) {
        final Bitmap qrCode = createQrCode(text, size, bgColor);
        return overlayLogo(qrCode, logo);
    }

    public static Bitmap createQrCode(String text, int size, int bgColor) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        try {
            Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");

            //图像数据转换，使用了矩阵转换
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size, hints);
            // Pixels are row-major, at index y*size + x; dark modules become black and all others
            // get bgColor.
            int[] pixels = new int[size * size];
            for (int y = 0; y < size; y++) {
                for (int x = 0; x < size; x++) {
                    //下面这里按照二维码的算法，逐个生成二维码图片，
                    //两个for循环是图片横列扫描的结果
                    pixels[y * size + x] = matrix.get(x, y) ? Color.BLACK : bgColor;
                }
            }
            // 生成二维码图片的格式
            final Bitmap qrCode = Bitmap.createBitmap(size, size, Bitmap.Config.RGB_565);
            // RGB_565 has no alpha channel, so any transparency in bgColor is lost when the pixels
            // are set.
            qrCode.setPixels(pixels, 0, size, 0, 0, size, size);
            return qrCode;
        } catch (WriterException ex) {
            // 处理异常
            Logger.error("JoeyFui", ex, "");
        }
        return null;
    }

    private static Bitmap overlayLogo(Bitmap qrCode, Bitmap logo) {
        // Returns null when BitmapUtils.isValid rejects the code bitmap, and no logo is drawn.
        if (!BitmapUtils.isValid(qrCode)) {
            return null;
        }
        int width = qrCode.getWidth();
        int height = qrCode.getHeight();
        final Bitmap bitmap = Bitmap.createBitmap(width, height, qrCode.getConfig());
        final Canvas canvas = new Canvas(bitmap);
        canvas.drawBitmap(qrCode, 0, 0, new Paint());

        int logoWidth = logo.getWidth();
        int logoHeight = logo.getHeight();
        float rate = 1.0f * 0.1f;
        float scaleLogoWidth;
        float scaleLogoHeight;
        // The logo's longer side becomes a tenth of the code's matching side, and the other side
        // keeps the aspect ratio. A 200×100 logo on a 500 px code gets scales of 0.1 and 0.05, so
        // it is drawn at 50×25 px.
        if (logoWidth > logoHeight) {
            scaleLogoWidth = rate;
            scaleLogoHeight = rate * logo.getHeight() / logo.getWidth();
        } else {
            scaleLogoHeight = rate;
            scaleLogoWidth = rate * logo.getWidth() / logo.getHeight();
        }

        // These offsets center the logo: with the numbers above, dx = 500·0.45 = 225 and dy =
        // 500·0.475 = 237.5.
        float dx = bitmap.getWidth() * ((1 - scaleLogoWidth) / 2);
        float dy = bitmap.getHeight() * ((1 - scaleLogoHeight) / 2);
        Matrix matrix = new Matrix();
        // Scaling comes before translating, so the offset is applied in output pixels rather than
        // being scaled as well.
        matrix.postScale(width * scaleLogoWidth / logo.getWidth(), height * scaleLogoHeight / logo.getHeight());
        matrix.postTranslate(dx, dy);
        canvas.drawBitmap(logo, matrix, new Paint());
        // The plain code is recycled once it has been copied; the logo is left to the caller.
        BitmapUtils.recycleAll(qrCode);
        return bitmap;
    }
}
