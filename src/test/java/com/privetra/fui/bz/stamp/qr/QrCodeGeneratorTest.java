package com.privetra.fui.bz.stamp.qr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.privetra.common.util.ContextHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.EnumMap;
import java.util.Map;

/** The QR image holds the typed text, and its cached copy lands under cache/qrcode by timestamp. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class QrCodeGeneratorTest {

    private static String decode(Bitmap bitmap) throws Exception {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(w, h, pixels))), hints).getText();
    }

    @Test
    public void generatedCodeDecodesToTheTypedText() throws Exception {
        String content = "https://example.org/fui?印章=1";
        Bitmap bitmap = QrCodeGenerator.generate(null, null, Color.DKGRAY, 480, content);
        assertNotNull(bitmap);
        assertEquals(480, bitmap.getWidth());
        assertEquals(content, decode(bitmap));
    }

    @Test
    public void cachedCopyIsATimestampedWebpInTheQrcodeCache() {
        Application app = RuntimeEnvironment.getApplication();
        ContextHolder.setContext(app);
        Bitmap bitmap = QrCodeGenerator.generate(null, null, Color.BLACK, 300, "fui");
        String path = QrCodeGenerator.saveQrToCache(app, bitmap);
        File file = new File(path);
        assertEquals(new File(app.getCacheDir(), "qrcode"), file.getParentFile());
        assertTrue(file.getName(), file.getName().matches("\\d{17}\\.webp"));
        assertTrue(file.length() > 0);
    }
}
