package com.privetra.fui.bz.main.history.action.picker;

import com.privetra.fui.bz.main.history.action.PickerAction;
import com.privetra.fui.bz.pickers.item.PickerItemBase;

/**
 * Adds nothing to PickerAction; only its runtime class sets it apart in the history stacks.
 */
public class FrameAction extends PickerAction {
    public FrameAction(PickerAction normal, int orientation) {
        super(normal, orientation);
    }

    public FrameAction(int item, PickerItemBase pickerItem, int orientation) {
        super(item, pickerItem, orientation);
    }
}
