/*
 * StampItem is a NamedColorItem subtype that PickerCache places at default slot 2.
 */
package com.privetra.fui.bz.pickers.cache;

import com.privetra.fui.bz.pickers.item.NamedColorItem;

public class StampItem extends NamedColorItem {

    public StampItem(String name) {
        super(name);
    }

}
