/*
 * Adds a public id and rank to picker items. compareTo returns 0 for every argument, so subclasses
 * that need ordering must override it.
 */
package com.privetra.fui.bz.pickers.item;

public abstract class SortColorItem extends PickerItemBase implements Comparable {

    public int itemId = 0;
    public int rank;

    @Override
    public String toString() {
        return "SortColorItem{" +
                "id=" + itemId +
                ", rank=" + rank +
                '}';
    }

    @Override
    public int compareTo(Object o) {
        return 0;
    }
}
