/*
 * Loads a bitmap from a file run through FileUtils.xorFile with a static KeyProvider's key, at
 * full size or downsampled toward maxSize.
 */
package com.privetra.picasso.bitmap;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.privetra.common.image.NDBitmapLoader;
import com.privetra.common.util.FileUtils;

/**
 * Load bitmap from the given path using the key of the {@link KeyProvider}
 */
public class BitmapLoader {

    private static KeyProvider keyProvider;

    public static void setKeyProvider(KeyProvider provider) {
        keyProvider = provider;
    }

    public static Bitmap loadBitmap(String path, int maxSize) {
        // setKeyProvider must run first, because keyProvider is used here without a check. A null
        // xorFile result gives a null bitmap.
        byte[] data = FileUtils.xorFile(path, keyProvider.getKey());
        if (data == null) {
            return null;
        }
        if (maxSize < 1) {
            return BitmapFactory.decodeByteArray(data, 0, data.length); // load origin
        }
        BitmapFactory.Options opt = new BitmapFactory.Options();
        // This bounds-only pass fills outWidth and outHeight for the sample size, and the RGB_565
        // setting carries over to the real decode.
        opt.inJustDecodeBounds = true;
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        BitmapFactory.decodeByteArray(data, 0, data.length, opt);
        opt.inSampleSize = NDBitmapLoader.computeSampleSizeFor(maxSize, opt);
        opt.inJustDecodeBounds = false;
        return BitmapFactory.decodeByteArray(data, 0, data.length, opt);
    }
}
