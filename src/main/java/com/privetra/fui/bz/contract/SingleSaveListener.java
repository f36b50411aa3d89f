/*
 * Callback that receives the single image bundle from a save and returns a boolean to its caller.
 */
package com.privetra.fui.bz.contract;

import com.privetra.fui.bz.bundle.main.ImageBundle;

public interface SingleSaveListener {
    boolean onSaveImageFinish(ImageBundle bundle);
}
