/*
 * StickerItem is a NamedColorItem subtype that PickerCache places at default slot 1.
 */
package com.privetra.fui.bz.pickers.cache;

import com.privetra.fui.bz.pickers.item.NamedColorItem;

public class StickerItem extends NamedColorItem {

    public StickerItem(String name) {
        super(name);
    }

}
