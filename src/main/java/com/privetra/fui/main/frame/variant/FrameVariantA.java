package com.privetra.fui.main.frame.variant;

import com.privetra.fui.bz.main.history.action.PickerAction;
import com.privetra.fui.bz.pickers.item.PickerItemBase;

/**
 * Adds nothing to PickerAction; only its runtime class sets it apart from the other variants.
 */
public class FrameVariantA extends PickerAction {
    public FrameVariantA(PickerAction normal, int orientation) {
        super(normal, orientation);
    }

    public FrameVariantA(int item, PickerItemBase pickerItem, int orientation) {
        super(item, pickerItem, orientation);
    }
}
