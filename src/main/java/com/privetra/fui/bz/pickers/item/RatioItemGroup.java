/*
 * Groups the RatioItem variants of one suit and picks the variant whose ratio best fits a display
 * height. selectRatioItem scans every variant and keeps the one whose finalHeight times ratio lies
 * nearest imageHeight, logging each score. The At getters and computeRects each run that selection
 * and then read from the chosen item. Variants are added with addItem, which returns the group for
 * chaining, and groups sort by category.
 */
package com.privetra.fui.bz.pickers.item;

import android.graphics.Rect;
import android.util.Pair;

import com.privetra.track.Logger;

import java.util.ArrayList;
import java.util.List;

public class RatioItemGroup extends ParsedColorItem {
    private static final String TAG = RatioItemGroup.class.getSimpleName();
    private final List<RatioItem> ratioItems = new ArrayList<>();

    public RatioItemGroup(String name, String displayName) {
        super(name, displayName);
    }

    private RatioItem selectRatioItem(float imageHeight, float finalHeight) {
        // Float.compare treats NaN as equal to itself, unlike ==, so a NaN finalHeight returns
        // null at once.
        if (Float.compare(finalHeight, Float.NaN) == 0) {
            return null;
        }
        StringBuilder log = new StringBuilder();
        RatioItem candidate = null;
        double bestDiff = Double.MAX_VALUE;
        // Ties keep the earlier item because the test is strict, and an empty list leaves
        // candidate null. For example, with finalHeight 100, ratios 1.5 and 2, and imageHeight
        // 180: the widths 150 and 200 differ by 30 and 20, so ratio 2 wins.
        for (RatioItem item : ratioItems) {
            double width = finalHeight * item.getRatio();
            log.append("[" + String.format("%.3f", item.getRatio()) + ", " + String.format("%.3f", width) + "] ");
            double diff = Math.abs(width - imageHeight);
            if (diff < bestDiff) {
                bestDiff = diff;
                candidate = item;
            }
        }
        if (candidate == null) {
            return null;
        }
        log.append(" Select: [" + String.format("%.3f", candidate.getRatio()) +
                ", " + String.format("%.3f", candidate.getRatio() * finalHeight) + "]");
        Logger.log(TAG, "Image %.3f, show in %.3f, \n %s:", imageHeight, finalHeight,
                log);
        return candidate;
    }

    public Pair<Rect, Rect> computeRects(int width, int height, float finalHeight,
                                         float imageProfile) {
        // Throws when no variant is chosen, which happens with no variants or a NaN imageProfile.
        RatioItem selected = selectRatioItem(finalHeight, imageProfile);
        if (selected == null) {
            throw new RuntimeException("Not found.");
        }
        if (!selected.isValid()) {
            throw new RuntimeException("un-expect called.");
        }
        return selected.computeRects(width, height, finalHeight);
    }

    /**
     * These At methods need a variant to be found; with none, selected is null and the call throws
     * NullPointerException.
     */
    public boolean isValidAt(float oHeight, float fHeight) {
        RatioItem selected = selectRatioItem(oHeight, fHeight);
        return selected.isValid();
    }

    /**
     * Matches by substring on each variant's display name, skipping null items and null names.
     */
    public boolean hasNameContaining(String name) {
        for (RatioItem item : ratioItems) {
            if (item == null) {
                continue;
            }
            String legacyName = item.getDisplayName();
            if (legacyName != null && legacyName.contains(name)) {
                return true;
            }
        }
        return false;
    }

    public String getDisplayNameAt(float oHeight, float fHeight) {
        RatioItem selected = selectRatioItem(oHeight, fHeight);
        return selected.displayName;
    }

    public double getAlphaAt(float oHeight, float fHeight) {
        RatioItem selected = selectRatioItem(oHeight, fHeight);
        return selected.getAlpha();
    }

    public double getCenterXAt(float oHeight, float fHeight) {
        RatioItem selected = selectRatioItem(oHeight, fHeight);
        return selected.centerX;
    }

    public double getCenterYAt(float oHeight, float fHeight) {
        RatioItem selected = selectRatioItem(oHeight, fHeight);
        return selected.centerY;
    }

    public double getRatioAt(float oHeight, float fHeight) {
        RatioItem selected = selectRatioItem(oHeight, fHeight);
        return selected.getRatio();
    }

    public RatioItemGroup addItem(RatioItem item) {
        ratioItems.add(item);
        return this;
    }

    @Override
    public int compareTo(Object o) {
        if (!(o instanceof RatioItemGroup)) {
            return 0;
        }
        RatioItemGroup other = (RatioItemGroup) o;
        int rt = this.category - other.category;
        return rt;
    }

    /**
     * True for any name starting with lower-case v; null gives false.
     */
    public static boolean isVersionTag(String name) {
        if (name == null) {
            return false;
        }
        return name.startsWith("v");
    }

    public boolean isVersion() {
        return isVersionTag(name);
    }

    /**
     * Left empty, so a group keeps no ratio from its own name.
     */
    @Override
    protected void parseRatio(String src, int startIndex) {

    }

}
