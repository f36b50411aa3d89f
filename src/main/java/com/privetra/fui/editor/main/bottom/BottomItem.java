/*
 * Plain value carrier that BottomPanelAdapter emits on taps and confirmed long presses. It bundles
 * the pressed view, the adapter's list, the adapter position, the item and an int that the adapter
 * fills with its mode.
 */
package com.privetra.fui.editor.main.bottom;

import android.view.View;

import java.util.List;

import com.privetra.saving.item.SelectableItem;
import com.privetra.saving.item.VipItem;

public class BottomItem {
    public View view;
    public List<? extends VipItem> items;
    public int position;
    public SelectableItem itemType;
    public int spanCount;

    public BottomItem(View view, List<? extends VipItem> items, int position, SelectableItem itemType, int spanCount) {
        this.view = view;
        this.items = items;
        this.position = position;
        this.itemType = itemType;
        this.spanCount = spanCount;
    }
}
