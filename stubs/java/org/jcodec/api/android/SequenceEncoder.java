// Stand-in for jcodec-android's org.jcodec.api.android.SequenceEncoder (the Android add-on of JCodec,
// which no registry here serves; the core org.jcodec:jcodec is used for the codec and the muxer).
// It turns each Bitmap into a packed RGB JCodec Picture and hands it to encodeNativeFrame; the
// subclass does the encoding and writes the file in finish.
package org.jcodec.api.android;

import android.graphics.Bitmap;

import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;

import java.io.File;
import java.io.IOException;

public abstract class SequenceEncoder {
    protected final File out;

    public SequenceEncoder(File out) throws IOException {
        this.out = out;
    }

    public void encodeImage(Bitmap bitmap) throws IOException {
        encodeNativeFrame(fromBitmap(bitmap));
    }

    public abstract void encodeNativeFrame(Picture picture) throws IOException;

    public abstract void finish() throws IOException;

    /**
     * JCodec 0.2 keeps 8-bit samples as signed bytes (value - 128), three per pixel in R, G, B
     * order.
     */
    private static Picture fromBitmap(Bitmap src) {
        int width = src.getWidth();
        int height = src.getHeight();
        Picture dst = Picture.create(width, height, ColorSpace.RGB);
        int[] packed = new int[width * height];
        src.getPixels(packed, 0, width, 0, 0, width, height);
        byte[] data = dst.getPlaneData(0);
        for (int i = 0, off = 0; i < packed.length; i++) {
            int rgb = packed[i];
            data[off++] = (byte) (((rgb >> 16) & 0xff) - 128);
            data[off++] = (byte) (((rgb >> 8) & 0xff) - 128);
            data[off++] = (byte) ((rgb & 0xff) - 128);
        }
        return dst;
    }
}
