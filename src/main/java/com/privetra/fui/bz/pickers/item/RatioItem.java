/*
 * One ratio variant of a grouped item. parseRatio takes width and height factors from the name's
 * ratio field, and computeRects scales them and the inherited center into two rectangles around
 * one center. RatioItemGroup chooses among variants by getRatio.
 */
package com.privetra.fui.bz.pickers.item;

import android.graphics.Rect;
import android.util.Pair;

import com.privetra.common.util.NumberUtils;

public class RatioItem extends ParsedColorItem {
    private double ratioWidth;
    private double ratioHeight;

    public RatioItem(String name, String displayName) {
        super(name, displayName);
    }

    @Override
    protected void parseRatio(String src, int startIndex) {
        // This runs inside the super constructor; the fields have no initialisers, so the values
        // survive. Splitting 1.50.75 at 3 gives width 1.5 and height 0.75, so getRatio returns 2.
        ratioHeight = NumberUtils.toDouble(src.substring(startIndex));
        ratioWidth = NumberUtils.toDouble(src.substring(0, startIndex));
    }

    double getRatio() {
        return ratioWidth / ratioHeight;
    }

    /**
     * Files of one suit share the id field, so the id keys the group; the first file names it.
     */
    public int getGroupId() {
        return getItemId();
    }

    public String getGroupName() {
        return name;
    }

    public String getGroupPath() {
        return displayName;
    }

    boolean isValid() {
        return this.ratioWidth > 0 && this.ratioHeight > 0;
    }

    Pair<Rect, Rect> computeRects(int oHeight, int fHeight, float finalHeight) {
        if (!isValid()) {
            throw new RuntimeException("un-expect called.");
        }
        // The full rectangle scales width by oHeight and height by fHeight. The first rectangle
        // keeps the full height and widens to aspect finalHeight; when the full one is already
        // wider than that, it keeps the width and grows taller instead. For example, full 100 by
        // 50 with finalHeight 3: 2 < 3, so the first is 150 by 50.
        double fullRectWidth = oHeight * this.ratioWidth;
        double fullRectHeight = fHeight * this.ratioHeight;
        double centerX = oHeight * this.centerX;
        double centerY = fHeight * this.centerY;

        double leftRectHeight = fullRectHeight;
        double leftRectWidth;
        if (fullRectWidth / fullRectHeight < finalHeight) {
            leftRectWidth = finalHeight * leftRectHeight;
        } else {
            leftRectWidth = fullRectWidth;
            leftRectHeight = leftRectWidth / finalHeight;
        }
        return new Pair<>(toRect(centerX, centerY, leftRectWidth, leftRectHeight),
                toRect(centerX, centerY, fullRectWidth, fullRectHeight));
    }

    /**
     * The int casts truncate toward zero, so fractional edges are cut off.
     */
    private static Rect toRect(double cx, double cy, double width, double height) {
        double left = cx - width / 2;
        double right = cx + width / 2;
        double top = cy - height / 2;
        double bottom = cy + height / 2;
        return new Rect((int) left, (int) top, (int) right, (int) bottom);
    }

}
