package com.privetra.fui.bz.pickers.item;

/**
 * A plain colour in the pickers and in the undo history.
 */
public class ColorItem extends PickerItemBase {
    public int color;

    public ColorItem(int color) {
        this.color = color;
    }
}
