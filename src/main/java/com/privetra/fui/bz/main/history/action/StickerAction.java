/*
 * Records a sticker's id and a clone of its transform matrix, keeping the snapshot fixed when the
 * sticker's own array changes.
 */
package com.privetra.fui.bz.main.history.action;

import com.privetra.saving.SavingSticker;

public class StickerAction implements Action {
    private final String id;
    private final float[] matrix;

    public StickerAction(SavingSticker sticker) {
        this.id = sticker.getId();
        this.matrix = sticker.getMatrix().clone();
    }

    public String getId() {
        return id;
    }

    public float[] getMatrix() {
        return matrix;
    }
}
