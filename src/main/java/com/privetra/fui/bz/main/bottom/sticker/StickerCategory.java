/*
 * Holds one category's jump code, name string resource, matching code ranges, list index and
 * selected flag.
 */
package com.privetra.fui.bz.main.bottom.sticker;

class StickerCategory {
    int position;
    int code;
    int nameRes;
    CodeRange[] ranges;
    boolean selected;

    StickerCategory(int code, int nameRes, CodeRange... ranges) {
        this.code = code;
        this.nameRes = nameRes;
        this.ranges = ranges;
    }
}
