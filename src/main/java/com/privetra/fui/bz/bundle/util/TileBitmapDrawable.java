/*
 * Bitmap drawable decoded from a ShaderItem's resource id and tiled in the item's mode on both
 * axes, with filtering, dithering and anti-aliasing on. It keeps the item's id, asset path and
 * resource id. The copy constructor swaps in a new bitmap but keeps the tile modes and metadata.
 */
package com.privetra.fui.bz.bundle.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.privetra.fui.FuiApplication;
import com.privetra.fui.bz.pickers.item.ShaderItem;

/**
 * 带平铺模式的图片
 */
public class TileBitmapDrawable extends ValidBitmapDrawable {

    private final String text;

    private final int index;

    /**
     * Package-private because ShaderBundle reads it directly as its sample size.
     */
    final int tag;

    public String getText() {
        return text;
    }

    public int getIndex() {
        return index;
    }

    public TileBitmapDrawable(Context ctx, ShaderItem item) {
        super(ctx.getResources(),
                BitmapFactory.decodeResource(ctx.getResources(), item.resourceId));
        setTileModeXY(item.tileMode, item.tileMode);

        setFilterBitmap(true);
        setDither(true);
        setAntiAlias(true);

        this.index = item.itemId;
        this.text = item.assetPath;
        this.tag = item.resourceId;
    }

    public TileBitmapDrawable(TileBitmapDrawable drawable, Bitmap bitmap) {
        super(FuiApplication.getInstance().getResources(), bitmap);
        setTileModeXY(drawable.getTileModeX(), drawable.getTileModeY());

        setFilterBitmap(true);
        setDither(true);
        setAntiAlias(true);

        this.index = drawable.index;
        this.text = drawable.text;
        this.tag = drawable.tag;
    }
}
