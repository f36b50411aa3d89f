/*
 * A VipItem with public icon, label, resource id and selection fields; position starts at -1, and
 * toString returns the label text or the literal "null".
 */
package com.privetra.fui.bz.bundle.util;

import android.graphics.drawable.Drawable;

import com.privetra.saving.item.VipItem;

public class LabeledDrawableItem extends VipItem {
    public Drawable icon;
    public int position = -1;
    public int resId;
    public CharSequence label;
    public boolean selected;

    @Override
    public String toString() {
        return label == null ? "null" : label.toString();
    }
}
