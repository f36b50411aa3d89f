/*
 * Represents one selectable image by its asset path, carrying the VIP and selection flags it
 * inherits, and pulls a numeric id out of that path.
 */
package com.privetra.fui.bz.auspicious;

import android.text.TextUtils;

import com.privetra.saving.item.VipItem;
import com.privetra.track.Logger;

import java.io.Serializable;

class Auspicious extends VipItem implements Serializable {
    final String thumb;

    Auspicious(String thumb) {
        this.thumb = thumb;
    }

    /**
     * Takes the text between the last underscore and the last dot, so "auspicious/a_12.png" gives
     * 12. Empty input, a path with no dot, or non-numeric text is logged and yields 0.
     */
    static int parserId(String thumb) {
        if (TextUtils.isEmpty(thumb)) {
            return 0;
        }
        try {
            int start = thumb.lastIndexOf("_");
            int end = thumb.lastIndexOf(".");
            return Integer.parseInt(thumb.substring(start + 1, end));
        } catch (Exception e) {
            Logger.error("Auspicious", e);
        }
        return 0;
    }
}
