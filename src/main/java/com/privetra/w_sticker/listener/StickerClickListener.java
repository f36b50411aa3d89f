package com.privetra.w_sticker.listener;

import com.privetra.w_sticker.model.StickerSpec;

/**
 * Told which sticker was selected when a corner action icon is tapped.
 */
public interface StickerClickListener {
    void onClick(StickerSpec spec);
}
