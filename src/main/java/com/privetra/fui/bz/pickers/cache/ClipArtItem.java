/*
 * ClipArtItem is a NamedColorItem subtype that PickerCache places at default slot 0.
 */
package com.privetra.fui.bz.pickers.cache;

import com.privetra.fui.bz.pickers.item.NamedColorItem;

public class ClipArtItem extends NamedColorItem {

    public ClipArtItem(String name) {
        super(name);
    }

}
