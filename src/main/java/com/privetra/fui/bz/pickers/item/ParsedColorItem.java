/*
 * Base for items whose settings are parsed from an underscore-separated file name. The constructor
 * reads category, id, alpha or a ratio, and a center point in turn, stopping at the first missing
 * field and keeping the defaults for the rest. Subclasses hook in through parseRatio, which is
 * empty here and filled in by RatioItem.
 */
package com.privetra.fui.bz.pickers.item;

import com.privetra.common.image.MathUtils;
import com.privetra.common.util.FileUtils;
import com.privetra.common.util.NumberUtils;

public class ParsedColorItem extends SortColorItem {
    protected String name;
    protected String displayName;

    protected int category;
    /**
     * These defaults stay when the name lacks the field or holds a value out of range.
     */
    private double alpha = 0.3f;
    protected double centerX = 0.5;
    protected double centerY = 0.5;

    public ParsedColorItem(String name, String displayName) {
        this.name = name;
        this.displayName = displayName;
        itemId = parseItemId(name);
        // Name fields split by '_': [1] category, [2] id, [3] alpha or ratio, [4] and [5] center
        String basename = FileUtils.getBaseName(name);
        String[] fields = basename.split("_");
        if (fields.length < 2) {
            return;
        }
        category = NumberUtils.toInt(fields[1]);
        if (fields.length < 4) {
            return;
        }
        String temp = fields[3];
        // A "0." after the first character marks a ratio field: in 1.50.75 it is found at index 3,
        // and parseRatio gets 1.5 and 0.75. Otherwise the field is an alpha, such as 0.5, and is
        // kept only within (0, 1].
        int index = temp.lastIndexOf("0.");
        if (index > 0) {
            parseRatio(temp, index);
        } else {
            double parsed = NumberUtils.toDouble(temp);
            if (parsed <= 1 && parsed > 0) {
                alpha = parsed;
            }
        }
        if (fields.length < 5) {
            return;
        }
        double tl = NumberUtils.toDouble(fields[4]);
        if (fields.length < 6) {
            return;
        }
        double tr = NumberUtils.toDouble(fields[5]);
        // A zero in either coordinate keeps both defaults of 0.5, so the center is only ever taken
        // as a pair.
        if (MathUtils.approximatelyEqual(tl, 0) || MathUtils.approximatelyEqual(tr, 0)) {
            return;
        }
        centerX = tl;
        centerY = tr;
    }

    protected void parseRatio(String src, int startIndex) {

    }

    /**
     * Reads the third field as the id. Fewer than three fields or a non-integer gives 0, since the
     * exception is swallowed.
     */
    public static int parseItemId(String basename) {
        int rt = 0;
        try {
            String[] base = FileUtils.getBaseName(basename).split("_");
            if (base.length < 3) {
                return rt;
            }
            int t = Integer.parseInt(base[2]);
            rt = t;
        } catch (Exception e) {

        }
        return rt;
    }

    public int getItemId() {
        return itemId;
    }

    /**
     * The category field of the name is the product the item belongs to.
     */
    public int getProductType() {
        return category;
    }

    /**
     * The loaders pass the file's absolute path as the display name.
     */
    public String getPath() {
        return displayName;
    }

    public String getName() {
        return name;
    }

    public String getDisplayName() {
        return displayName;
    }

    public double getAlpha() {
        return alpha;
    }

    public double getCenterX() {
        return centerX;
    }

    public double getCenterY() {
        return centerY;
    }

    @Override
    public String toString() {
        return name;
    }

}
