package com.privetra.w_sticker.model;

import android.graphics.drawable.Drawable;

/**
 * A sticker showing one drawable (a picked sticker, a stamp or a rendered signature).
 */
public class StickerImageItem extends StickerSpec {
    public StickerImageItem(Drawable drawable) {
        super(drawable);
    }

    /** Back to the identity matrix; the view centres the sticker when it is added. */
    public void initMatrix() {
        matrix.reset();
        placed = false;
    }

    public void setMatrix(float[] values) {
        applyState(values);
    }
}
