package com.privetra.fui.bz.pickers.imagepicker.loader.model;

/**
 * One media row: its MediaStore id and file path.
 */
public class ImageItem {
    private final long id;
    private final String path;

    public ImageItem(long id, String path) {
        this.id = id;
        this.path = path;
    }

    public long getId() {
        return id;
    }

    public String getPath() {
        return path;
    }
}
