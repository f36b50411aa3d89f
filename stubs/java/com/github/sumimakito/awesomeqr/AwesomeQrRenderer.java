// Stand-in for AwesomeQRCode's AwesomeQrRenderer (com.github.sumimakito.awesomeqr), which no registry
// serves: encodes with ZXing and draws the modules, background picture and centre logo on a canvas.
package com.github.sumimakito.awesomeqr;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.github.sumimakito.awesomeqr.option.RenderOption;
import com.github.sumimakito.awesomeqr.option.logo.Logo;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.qrcode.encoder.ByteMatrix;
import com.google.zxing.qrcode.encoder.Encoder;

import java.util.HashMap;
import java.util.Map;

public class AwesomeQrRenderer {

    public static RenderResult render(RenderOption option) throws WriterException {
        Map<EncodeHintType, Object> hints = new HashMap<>();
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        ByteMatrix matrix = Encoder.encode(option.content, option.ecl, hints).getMatrix();
        int size = option.size;
        int border = option.borderWidth;
        int modules = matrix.getWidth();
        float unit = (size - 2f * border) / modules;

        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bitmap.eraseColor(option.color.background);
        int dark = option.color.dark;
        if (option.background != null && option.background.bitmap != null) {
            Bitmap bg = option.background.bitmap;
            Rect src = option.background.clippingRect != null ? option.background.clippingRect
                    : new Rect(0, 0, bg.getWidth(), bg.getHeight());
            RectF dst = option.clearBorder ? new RectF(border, border, size - border, size - border)
                    : new RectF(0, 0, size, size);
            paint.setAlpha((int) (255 * option.background.alpha));
            canvas.drawBitmap(bg, src, dst, paint);
            paint.setAlpha(255);
            if (option.color.auto) {
                dark = darken(Bitmap.createScaledBitmap(bg, 1, 1, true).getPixel(0, 0));
            }
        }

        // The modules are written into the pixels, over whatever the background left there.
        int[] pixels = new int[size * size];
        bitmap.getPixels(pixels, 0, size, 0, 0, size, size);
        boolean hasBackground = option.background != null && option.background.bitmap != null;
        int light = option.color.light;
        for (int py = border; py < size - border; py++) {
            for (int px = border; px < size - border; px++) {
                int mx = Math.min((int) ((px - border) / unit), modules - 1);
                int my = Math.min((int) ((py - border) / unit), modules - 1);
                boolean on = matrix.get(mx, my) == 1;
                boolean finder = isFinder(mx, my, modules);
                // Finder squares are drawn whole; data modules shrink to the pattern scale (a dot
                // when rounded) and the space around them shows the light colour.
                float fx = (px - border) / unit - mx - 0.5f;
                float fy = (py - border) / unit - my - 0.5f;
                float half = finder ? 0.5f : option.patternScale / 2f;
                boolean inDot = option.roundedPatterns && !finder
                        ? fx * fx + fy * fy <= half * half
                        : Math.abs(fx) <= half && Math.abs(fy) <= half;
                int index = py * size + px;
                if (on && inDot) {
                    pixels[index] = dark;
                } else if (!hasBackground || finder) {
                    pixels[index] = light;
                } else {
                    pixels[index] = blend(light, pixels[index], 0.6f);
                }
            }
        }
        bitmap.setPixels(pixels, 0, size, 0, 0, size, size);

        Logo logo = option.logo;
        if (logo != null && logo.bitmap != null) {
            float logoSize = (size - 2f * border) * logo.scale;
            float l = (size - logoSize) / 2f;
            RectF dst = new RectF(l, l, l + logoSize, l + logoSize);
            paint.setColor(option.color.light);
            RectF frame = new RectF(dst.left - logo.borderWidth, dst.top - logo.borderWidth,
                    dst.right + logo.borderWidth, dst.bottom + logo.borderWidth);
            canvas.drawRoundRect(frame, logo.borderRadius, logo.borderRadius, paint);
            Rect src = logo.clippingRect == null ? null : new Rect((int) logo.clippingRect.left,
                    (int) logo.clippingRect.top, (int) logo.clippingRect.right, (int) logo.clippingRect.bottom);
            canvas.drawBitmap(logo.bitmap, src, dst, null);
        }
        return new RenderResult(bitmap);
    }

    private static boolean isFinder(int x, int y, int modules) {
        return (x < 7 && y < 7) || (x >= modules - 7 && y < 7) || (x < 7 && y >= modules - 7);
    }

    private static int blend(int top, int bottom, float topShare) {
        int r = (int) (((top >> 16) & 0xFF) * topShare + ((bottom >> 16) & 0xFF) * (1 - topShare));
        int g = (int) (((top >> 8) & 0xFF) * topShare + ((bottom >> 8) & 0xFF) * (1 - topShare));
        int b = (int) ((top & 0xFF) * topShare + (bottom & 0xFF) * (1 - topShare));
        return 0xFF000000 | r << 16 | g << 8 | b;
    }

    private static int darken(int color) {
        int r = (color >> 16 & 0xFF) / 3;
        int g = (color >> 8 & 0xFF) / 3;
        int b = (color & 0xFF) / 3;
        return 0xFF000000 | r << 16 | g << 8 | b;
    }
}
