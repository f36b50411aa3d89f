/*
 * Mutable settings holder for the image picker: a title set by the constructor, plus public count,
 * options and cover path fields.
 */
package com.privetra.fui.bz.pickers.imagepicker.model;

import com.privetra.fui.bz.bundle.util.LabeledDrawableItem;

public class ImagePickerConfig {

    public ImagePickerConfig(String title) {
        this.title = title;
    }

    public int count;

    public LabeledDrawableItem options;

    public String title;

    public String coverPath;
}
