package com.privetra.picasso.bitmap;

/**
 * Get a key to hide, load your bitmap
 */
public interface KeyProvider {
    /**
     * Called on every loadBitmap and passed to FileUtils.xorFile.
     */
    byte[] getKey();
}
