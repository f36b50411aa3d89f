/*
 * IntString extended with major and sub frame types, where name holds the frame path, with its own
 * four-field ';' signature.
 */
package com.privetra.saving;

import com.privetra.common.util.NumberUtils;
import com.privetra.common.util.StringUtil;
import com.privetra.common.image.ColorUtils;

public class SavingFrame extends IntString {
    private static final long serialVersionUID = 2L;

    public int majorType;
    public int subType;

    public SavingFrame(int majorType, int subType, String path, int color) {
        super(color, path);
        this.majorType = majorType;
        this.subType = subType;
    }

    @Override
    public String getSignature() {
        // Unlike IntString, this signature writes the name in full, extension included.
        return StringUtil.join(';', majorType, subType, color, name);
    }

    public static SavingFrame parser(String str) {
        if (str == null) {
            return null;
        }
        String[] array = str.split(String.valueOf(';'), -1);
        if (array.length != 4) {
            return null;
        }
        // The text order is major;sub;color;path, while the constructor takes path before color.
        // So "1;2;5;f" gives majorType 1, subType 2, color parsed from "5" and path f. Anything
        // but exactly four fields returns null.
        return new SavingFrame(NumberUtils.parseInt(array[0]), NumberUtils.parseInt(array[1])
                , array[3], ColorUtils.parseIntSafe(array[2]));
    }

    @Override
    public String toString() {
        return "SavingFrame{" +
                "majorType=" + majorType +
                ", subType=" + subType +
                ", color=" + color +
                ", name='" + name + '\'' +
                '}';
    }
}
