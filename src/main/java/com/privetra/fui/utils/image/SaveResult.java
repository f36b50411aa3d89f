package com.privetra.fui.utils.image;

import com.privetra.fui.bz.bundle.main.ImageBundle;
import com.privetra.saving.Saving;

import java.util.List;

/**
 * Carries the savings and written images from the build step to the finish step. Results may be
 * null.
 */
class SaveResult {
    List<Saving> savings;
    List<ImageBundle> results;

    SaveResult(List<Saving> savingList, List<ImageBundle> imageBundles) {
        this.savings = savingList;
        this.results = imageBundles;
    }
}
