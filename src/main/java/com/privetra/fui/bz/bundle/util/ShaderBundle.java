/*
 * BitmapShader that carries its bitmap, tile mode, an index, a text and an int stored as the
 * sample size. It can be built from a raw bitmap, a TileBitmapDrawable, a ShaderItem or explicit
 * values. The ShaderItem and TileBitmapDrawable routes map the same item fields (itemId to index,
 * assetPath to text, resourceId to sample size), so both describe one item alike.
 */
package com.privetra.fui.bz.bundle.util;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Shader;

import com.privetra.common.tool.ImageUtils;
import com.privetra.fui.bz.pickers.item.ShaderItem;

public class ShaderBundle extends BitmapShader {

    private final Bitmap bitmap;

    private Shader.TileMode tileMode;

    private int sampleSize;

    private final int index;
    private final String text;

    /**
     * Leaves index 0, text null and sample size 0.
     */
    public ShaderBundle(Bitmap bitmap, Shader.TileMode tileMode) {
        super(bitmap, tileMode, tileMode);
        this.bitmap = bitmap;
        this.tileMode = tileMode;
        this.index = 0;
        this.text = null;
    }

    public ShaderBundle(TileBitmapDrawable drawable, int index) {
        // The X and Y tile modes go to the shader separately, but only X is stored, so getTileMode
        // reports X.
        super(drawable.getBitmap(), drawable.getTileModeX(), drawable.getTileModeY());
        this.bitmap = drawable.getBitmap();
        this.text = drawable.getText();
        this.index = index;
        this.tileMode = drawable.getTileModeX();
        this.sampleSize = drawable.tag;
    }

    public ShaderBundle(Bitmap bitmap, ShaderItem item) {
        super(bitmap, item.tileMode, item.tileMode);
        this.index = item.itemId;
        this.bitmap = bitmap;
        this.tileMode = item.tileMode;
        this.sampleSize = item.resourceId;
        this.text = item.assetPath;
    }

    /**
     * EditableTransitionDrawable's copy constructor uses this to rebuild a bundle from another
     * bundle's values.
     */
    public ShaderBundle(Bitmap bitmap,
                        Shader.TileMode tileMode,
                        int index,
                        String text,
                        int sampleSize) {
        super(bitmap, tileMode, tileMode);
        this.index = index;
        this.bitmap = bitmap;
        this.tileMode = tileMode;
        this.sampleSize = sampleSize;
        this.text = text;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public Shader.TileMode getTileMode() {
        return tileMode;
    }

    public String getText() {
        return text;
    }

    public int getIndex() {
        return index;
    }

    public int getSampleSize() {
        return sampleSize;
    }

    public boolean hasValidBitmap() {
        // The single bitmap is wrapped in an array so the array check can be used.
        return ImageUtils.areValidBitmaps(new Bitmap[]{bitmap});
    }

    // The names MainView reads the bundle by: the tile mode and the resource id (kept in the
    // sample size slot) rebuild its ShaderItem, and the text is the name a saving records.
    public Shader.TileMode getKey() {
        return tileMode;
    }

    public int getType() {
        return sampleSize;
    }

    public String getName() {
        return text;
    }

    public void release() {
        // Recycles the bitmap through ImageUtils; this shader still points to that bitmap, so it
        // should not be drawn afterwards.
        ImageUtils.recycleBitmapArray(new Bitmap[]{bitmap});
    }
}
