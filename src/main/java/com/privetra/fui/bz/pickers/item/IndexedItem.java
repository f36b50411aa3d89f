/*
 * Pairs a picker item with its index; both fields are public and mutable.
 */
package com.privetra.fui.bz.pickers.item;

public class IndexedItem {
    public int index;
    public PickerItemBase item;

    public IndexedItem(int index, PickerItemBase item) {
        this.index = index;
        this.item = item;
    }
}
