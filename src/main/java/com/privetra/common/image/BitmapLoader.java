/*
 * Decodes bitmaps from an XOR-processed file or from a content Uri, downsampling them so their
 * sides fit a requested bound. Uri decoding makes two passes. readBounds opens the stream once to
 * read only the image size, a sample size is derived from it through
 * BitmapUtils.calculateInSampleSize, and decodeStreamWithRetry then reopens the Uri for the real
 * decode. decodeUriRotated also turns the result by the EXIF rotation of the backing file. On a
 * SecurityException the Uri can be swapped for a file Uri from UriResolver, a bounded number of
 * times.
 */
package com.privetra.common.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.privetra.common.util.DisplayUtil;
import com.privetra.common.util.FileUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Bitmap Loader
 */
public class BitmapLoader {
    /**
     * Returns null when xorFile yields null. A maxLength below 1 decodes at full size without
     * sampling.
     */
    public static Bitmap decodeBytes(String input, int maxLength, byte[] key) {
        final byte[] src = FileUtils.xorFile(input, key);
        if (src == null) {
            return null;
        }

        if (maxLength < 1) {
            return BitmapFactory.decodeByteArray(src, 0, src.length);
        }

        // The first pass only fills outWidth and outHeight. The sample size is derived from them,
        // then inJustDecodeBounds is cleared so the same options drive the real decode.
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inJustDecodeBounds = true;
        // This preference stays set for the second decode, so the returned bitmap is requested as
        // RGB_565.
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        BitmapFactory.decodeByteArray(src, 0, src.length, opt);
        opt.inSampleSize = computeSampleSizeFor(maxLength, opt);
        opt.inJustDecodeBounds = false;

        return BitmapFactory.decodeByteArray(src, 0, src.length, opt);
    }

    /**
     * Decode the URI to get the bitmap
     *
     * @param context context
     * @param uri     Uri
     * @return Bitmap
     * @throws IOException
     */
    public static Bitmap decodeUri(@NonNull Context context, Uri uri, int maxLength) throws IOException {
        // A retryCount of 1 allows one fallback to a resolved file path after a SecurityException.
        return decodeUriRotated(context, uri, maxLength, 1);
    }

    public static Bitmap decodeUriSized(@NonNull Context context, int originWidth, int originHeight, Uri uri)
            throws IOException {
        return decodeUriWithSampling(context, uri, originWidth, originHeight, 1);
    }

    public static Bitmap decodeUriRotated(@NonNull Context context, Uri uri, int maxLength, int retryCount)
            throws IOException {
        // The rotation is read before decoding and taken modulo 360, so 450 becomes 90.
        int rotation = BitmapUtils.getExifRotation(FileUtils.getFileFromUri(context, uri)) % 360;

        Bitmap bitmap = decodeUriWithSize(context, uri, maxLength, retryCount);
        // A null or invalid bitmap is returned as it is, without rotation.
        if (!BitmapUtils.isValid(bitmap)) {
            return bitmap;
        }

        if (rotation != 0) {
            final Matrix matrix = new Matrix();
            matrix.postRotate(rotation);
            // Filtered createBitmap builds a new rotated bitmap. For 90 or 270 degrees the width
            // and height swap.
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }

        return bitmap;
    }

    public static Bitmap decodeUriWithSize(@NonNull Context context, Uri uri, int maxLength, int retryCount) throws IOException {
        int sampleScale = computeSampleSizeFromUri(context, uri, maxLength);
        return decodeStreamWithRetry(context, sampleScale, uri, retryCount);
    }

    public static Bitmap decodeUriWithSampling(@NonNull Context context,
                                               Uri uri, int reqWidth, int reqHeight, int retryCount) throws IOException {
        return decodeStreamWithRetry(
                context,
                computeSampleSizeFromUri(context, uri, reqWidth, reqHeight),
                uri,
                retryCount);
    }

    /**
     * On a SecurityException the uri is resolved to a file path and decoding is retried.
     */
    @Nullable
    public static Bitmap decodeStreamWithRetry(@NonNull Context context,
                                               int sampleScale, Uri uri, int retryCount)
            throws IOException {
        Bitmap bitmap = null;
        InputStream inputStream = null;

        try {
            inputStream = context.getContentResolver().openInputStream(uri);
            // Decode with the given inSampleSize
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = sampleScale;
            bitmap = BitmapFactory.decodeStream(inputStream, null, options);
        } catch (SecurityException se) {
            // Each retry spends one count. With retryCount 1, the first failure retries once; a
            // second failure inside the recursive call drops the count to -1 and rethrows.
            retryCount--;
            if (retryCount < 0) {
                throw se;
            }

            // Without a resolvable path, the original exception is rethrown.
            final String newFilePath = UriResolver.getFilePath(context, uri);
            if (newFilePath != null) {
                bitmap = decodeStreamWithRetry(context, sampleScale, Uri.fromFile(new File(newFilePath)), retryCount);
            } else {
                throw se;
            }
        } finally {
            // The stream is closed on every path, including after a rethrow.
            FileUtils.closeQuietly(inputStream);
        }

        return bitmap;
    }

    /**
     * compute sample scale
     */
    private static int computeSampleSizeFromUri(@NonNull Context context,
                                                Uri uri,
                                                int targetWidth, int targetHeight)
            throws FileNotFoundException {
        final BitmapFactory.Options opt = readBounds(context, uri);
        return computeSampleSizeRange(targetWidth, targetHeight, opt);
    }

    /**
     * compute sample scale
     */
    private static int computeSampleSizeFromUri(@NonNull Context context,
                                                Uri uri,
                                                int maxLength)
            throws FileNotFoundException {
        final BitmapFactory.Options opt = readBounds(context, uri);
        return computeSampleSizeFor(maxLength, opt);
    }

    public static int computeSampleSizeFor(int maxLength, BitmapFactory.Options opt) {
        // A maxLength of 0 or less falls back to the screen size from DisplayUtil, so each side is
        // bounded by the matching display dimension instead of a square.
        int reqWidth = maxLength > 0 ? maxLength : DisplayUtil.screenWidth;
        int reqHeight = maxLength > 0 ? maxLength : DisplayUtil.screenHeight;

        return computeSampleSizeRange(reqWidth, reqHeight, opt);
    }

    /**
     * compute sample scale
     */
    public static int computeSampleSizeRange(int reqWidth, int reqHeight, BitmapFactory.Options opt) {
        return BitmapUtils.calculateInSampleSize(opt, reqWidth, reqHeight);
    }

    /**
     * get bitmap options
     */
    public static BitmapFactory.Options readBounds(@NonNull Context context, Uri uri)
            throws FileNotFoundException {
        // With inJustDecodeBounds no pixels are decoded. The returned options carry only the size
        // fields, with outWidth set to -1 if the stream cannot be decoded.
        final BitmapFactory.Options opt = new BitmapFactory.Options();
        // determine imageSize of input

        opt.inJustDecodeBounds = true;
        InputStream stream = null;
        try {
            stream = context.getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(stream, null, opt);
        } finally {
            FileUtils.closeQuietly(stream);
        }

        return opt;
    }
}
