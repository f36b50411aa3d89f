/*
 * Callback that receives redo availability and whether the undo history passed its size limit.
 */
package com.privetra.fui.bz.main.history;

public interface HistoryListener {
    void onStateChanged(boolean canRedo, boolean nearFull);
}
