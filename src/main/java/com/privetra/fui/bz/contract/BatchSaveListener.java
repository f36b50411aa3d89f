/*
 * Callback that receives the saving records and image bundles from a batch save and returns a
 * boolean to its caller.
 */
package com.privetra.fui.bz.contract;

import com.privetra.fui.bz.bundle.main.ImageBundle;
import com.privetra.saving.Saving;

import java.util.List;

public interface BatchSaveListener {
    boolean onSaveImageFinish(List<Saving> savings, List<ImageBundle> bundles);
}
