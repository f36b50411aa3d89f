/*
 * Wraps a colour file by its path and takes its numeric id from the last underscore field of the
 * file name, parsed by MultiColorHelper. It also answers simple questions about the path, such as
 * whether it lies in the customer folder or ends in jpeg.
 */
package com.privetra.fui.bz.pickers.item;

import com.privetra.common.util.FileUtils;
import com.privetra.fui.net.entity.product.MultiColorHelper;
import com.privetra.fui.utils.FilePaths;

import java.io.Serializable;

public class NamedColorItem extends SortColorItem implements Serializable {

    private String path;

    public NamedColorItem(String path) {
        setPath(path);
    }

    /**
     * Setting the path always re-derives itemId, so the two stay in step. For example, a path
     * ending in _12 with an extension gives the suffix 12 to parse.
     */
    public void setPath(String path) {
        this.path = path;
        String name = extractSuffix(path);
        this.itemId = MultiColorHelper.parseIntOrZero(name);
    }

    /**
     * Expects exactly five underscore fields and returns the fourth. Any other count deletes the
     * file at fullName before throwing, so a malformed name also removes the file.
     */
    public static String extractName(String fullName) {
        String base = FileUtils.stripExtension(fullName);
        String[] segments = base.split("_");
        if (segments.length != 5) {
            String filename = fullName;
            FileUtils.deletePaths(new String[]{filename});
            throw new RuntimeException("Not good:" + filename);
        }
        return segments[3];
    }

    // Part of the name after the last '_', without extension
    private static String extractSuffix(String path) {
        String suffix = FileUtils.stripExtension(path);
        String t = suffix.substring(suffix.lastIndexOf("_") + 1);
        return t;
    }

    public String getIdString() {
        return String.valueOf(itemId);
    }

    public String getPath() {
        return path;
    }

    public boolean isCustomSet() {
        return this.path != null && this.path.contains(FilePaths.customerFolder);
    }

    @Override
    public String toString() {
        return String.valueOf(itemId);
    }

    public boolean isJpeg() {
        return this.path.endsWith("jpeg");
    }

    public int getItemId() {
        return itemId;
    }
}
