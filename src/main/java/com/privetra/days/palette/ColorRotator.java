/*
 * Splits the loaded palette into groups of four colors and steps forward or backward through the
 * groups, wrapping at both ends. Each step returns that group's colors ordered by the value stored
 * in ColorEntry.hue, which holds the luminance from ColorUtils.
 */
package com.privetra.days.palette;

import com.privetra.common.image.ColorUtils;
import com.privetra.common.util.AppUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * 颜色渐变组件
 */
public class ColorRotator {

    private final ArrayList<ColorEntry[]> groups;
    private int currentColorGroupIndex = -1;

    public ColorRotator() {
        groups = buildGroups();
    }

    private static int compareHue(ColorEntry left, ColorEntry right) {
        // Scaling by 1000 before the int cast makes entries within 0.001 of each other compare as
        // equal.
        return (int) ((left.hue - right.hue) * 1000);
    }

    /**
     * 取渐变数组里的下一项
     */
    public List<Integer> next() {
        currentColorGroupIndex++;
        return sortedIds(groups.get(currentIndex()));
    }

    public List<Integer> previous() {
        currentColorGroupIndex--;
        return sortedIds(groups.get(currentIndex()));
    }

    /**
     * A negative index jumps to the last group and modulo wraps past the end, e.g. with 3 groups
     * the first next gives 0 and previous from 0 gives 2; at least one group is required.
     */
    private int currentIndex() {
        if (currentColorGroupIndex < 0) {
            currentColorGroupIndex = groups.size() - 1;
        }
        return currentColorGroupIndex % groups.size();
    }

    private List<Integer> sortedIds(ColorEntry[]  children) {
        // Sorts the stored array in place, so the group keeps this order afterwards.
        Arrays.sort(children, (left, right) -> compareHue(left, right));
        List<Integer> ret = new ArrayList<>();
        for (ColorEntry child : children) {
            ret.add(child.value);
        }
        return ret;
    }

    /**
     * 分组，每组4个颜色
     */
    private ArrayList<ColorEntry[]> buildGroups() {
        int[] palette = PaletteLoader.loadPalette();
        ArrayList<ColorEntry[]> ret = new ArrayList<>();
        if (AppUtils.isEmpty(Collections.singleton(palette))) {
            return ret;
        }
        // Trailing colors that do not fill a group of four are dropped, e.g. 10 colors give 2
        // groups.
        for (int i = 0; i + 4 <= palette.length; i += 4) {
            ColorEntry[] group = new ColorEntry[]{new ColorEntry(palette[i]),
                    new ColorEntry(palette[i + 1]), new ColorEntry(palette[i + 2]), new ColorEntry(palette[i + 3])};
            ret.add(group);
        }
        return ret;
    }

    static class ColorEntry {
        final int value;
        final double hue;

        ColorEntry(int value) {
            this.value = value;
            hue = ColorUtils.getLuminance(value);
        }
    }
}
