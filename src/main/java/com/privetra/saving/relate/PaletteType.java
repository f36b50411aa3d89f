/*
 * Palette layouts encoded as bit flags, where each named type ORs tag bits together. E.g.
 * RECT_VERTICAL_SMALL = 4|8 = 12, so test single traits with '&'. NONE is -1.
 */
package com.privetra.saving.relate;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface PaletteType {
    int TAG_ROUND = 1;
    int TAG_VERTICAL = 4;
    int TAG_SIZE_ABSOLUTE = 8;
    int TAG_SEPARATE = 16;

    int NONE = -1;

    int ROUND_HORIZON = TAG_ROUND;
    int ROUND_HORIZON_SEPARATE = TAG_ROUND | TAG_SEPARATE;

    int RECT_VERTICAL = TAG_VERTICAL;
    int RECT_VERTICAL_SMALL = TAG_VERTICAL | TAG_SIZE_ABSOLUTE;
    int RECT_VERTICAL_SEPARATE = TAG_VERTICAL | TAG_SEPARATE;
}
