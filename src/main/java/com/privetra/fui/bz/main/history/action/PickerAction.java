/*
 * Holds an id, a picker item and an int type as one history entry.
 */
package com.privetra.fui.bz.main.history.action;

import com.privetra.fui.bz.pickers.item.ColorItem;
import com.privetra.fui.bz.pickers.item.PickerItemBase;

public class PickerAction implements Action {
    private final int id;
    private final PickerItemBase picker;
    private final int type;

    /**
     * The int argument is used only to build a new ColorItem picker; the stored id and type are
     * taken from action.
     */
    public PickerAction(PickerAction action, int type) {
        this.id = action.getId();
        this.type = action.getType();
        this.picker = new ColorItem(type);
    }

    public PickerAction(int id, PickerItemBase picker, int type) {
        this.id = id;
        this.picker = picker;
        this.type = type;
    }

    public int getId() {
        return id;
    }

    public PickerItemBase getPicker() {
        return picker;
    }

    public int getType() {
        return type;
    }

}
