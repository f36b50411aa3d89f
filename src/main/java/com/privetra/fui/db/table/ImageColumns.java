package com.privetra.fui.db.table;

/**
 * Columns of the saved-pictures table (Media) that the image picker reads.
 */
public class ImageColumns {
    public static final String[] PROJECTION = {"_id", "md5"};
}
