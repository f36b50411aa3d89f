/*
 * A BackgroundAction that also carries an int value; HistoryStacks.updateEntry creates it, and
 * findAction treats it as related to BackgroundAction entries.
 */
package com.privetra.fui.bz.main.history.action;

import com.privetra.fui.bz.main.history.action.picker.BackgroundAction;
import com.privetra.fui.bz.pickers.item.PickerItemBase;

public class ValueAction extends BackgroundAction {
    private final int value;

    public ValueAction(int id, PickerItemBase picker, int type, int value) {
        super(id, picker, type);
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
