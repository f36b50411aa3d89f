package com.privetra.fui.bz.pickers.imagepicker.loader.model;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * A media bucket (a folder of pictures) as the picker shows it. Its path is the folder of its
 * cover picture.
 */
public class ImageFolder {
    private String id;
    private String name;
    private String coverPath;
    private long dateAdded;
    private boolean selected;
    private final List<ImageItem> images = new ArrayList<>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCoverPath() {
        return coverPath;
    }

    public void setCoverPath(String coverPath) {
        this.coverPath = coverPath;
    }

    public String getPath() {
        if (coverPath == null) return null;
        return new File(coverPath).getParent();
    }

    public void setDateAdded(long dateAdded) {
        this.dateAdded = dateAdded;
    }

    public void addImage(ImageItem image) {
        images.add(image);
    }

    public List<ImageItem> getImages() {
        return images;
    }

    public List<String> getImagePaths() {
        List<String> paths = new ArrayList<>();
        for (ImageItem image : images) {
            if (image != null) paths.add(image.getPath());
        }
        return paths;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isChecked() {
        return selected;
    }
}
