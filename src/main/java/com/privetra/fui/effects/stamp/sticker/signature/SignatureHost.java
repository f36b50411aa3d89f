/*
 * Gives the signature flow its host's undo flag and mode, which are passed on to SignatureDialog.
 */
package com.privetra.fui.effects.stamp.sticker.signature;

public interface SignatureHost {
    boolean canUndo();

    int getMode();
}
