package com.privetra.w_sticker.model;

import android.graphics.drawable.Drawable;

import com.privetra.w_sticker.listener.StickerClickListener;

/**
 * An icon shown under the selected sticker; a tap hands that sticker to the click listener.
 * Icons are laid out left to right in the order of their slot.
 */
public class StickerAction {
    private final Drawable drawable;
    private final int slot;
    private StickerClickListener clickListener;

    public StickerAction(Drawable drawable, int slot) {
        this.drawable = drawable;
        this.slot = slot;
    }

    public void setClickListener(StickerClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public StickerClickListener getClickListener() {
        return clickListener;
    }

    public Drawable getDrawable() {
        return drawable;
    }

    public int getSlot() {
        return slot;
    }
}
