/*
 * Base for items applied either to all positions (APPLY_TO_ALL) or to the single position index
 * held in applyIndex.
 */
package com.privetra.saving;

import java.io.Serializable;

public class Param implements Serializable {
    private static final long serialVersionUID = 2L;

    public static final int APPLY_TO_ALL = -1;
    public static final int APPLY_TO_NONE = -2;

    public static final float SCALE_MAX_TO_SCREEN = 0.818f;
    public static final float SCALE_MIN_TO_HANDLE_2_RADIUS = 2f;
    public static final int SIZE_TO_SCREEN = 4;

    public int applyIndex = APPLY_TO_ALL;

    public void setToggleOn(boolean toggleOn, int position) {
        if (toggleOn) {
            applyIndex = APPLY_TO_ALL;
        } else {
            applyIndex = position;
        }
    }

    /**
     * Flips between all and the given position: from APPLY_TO_ALL it goes to position, and from
     * anything else it goes back. So applyIndex 3 with toggleOn(5) becomes APPLY_TO_ALL, not 5.
     */
    public void toggleOn(int position) {
        if (applyIndex == APPLY_TO_ALL) {
            applyIndex = position;
        } else {
            applyIndex = APPLY_TO_ALL;
        }
    }

    public int getApplyIndex() {
        return applyIndex;
    }

    /**
     * Static, so it tests the passed id, not this object's applyIndex.
     */
    public static boolean isToggleOn(int id) {
        return id == APPLY_TO_ALL;
    }
}
