/*
 * A selectable item that holds a pending action: its code, an extra int, and an animated flag that
 * starts true; disableAnimation clears the flag and returns the same object.
 */
package com.privetra.fui.editor.main;

import com.privetra.saving.item.SelectableItem;

public class PendingAction extends SelectableItem {

    public boolean animated;
    public int actionType;
    public int extra;

    public PendingAction(int actionType) {
        this.animated = true;
        this.actionType = actionType;
    }

    public PendingAction disableAnimation() {
        animated = false;
        return this;
    }
}
