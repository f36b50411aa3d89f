/*
 * Snapshots four rectangles of an ImageItem as new Rect copies, so later edits to the item leave
 * the snapshot intact, and writes them back with restore. isFarApart compares two rects by their
 * top-left corners.
 */
package com.privetra.fui.bz.main.history.action;

import android.graphics.Rect;

import com.privetra.common.image.GeometryUtils;
import com.privetra.common.util.DisplayUtil;
import com.privetra.fui.editor.main.ImageItem;

public class RectAction implements Action {
    private final Rect cropRect;
    private final Rect zoomRect;
    private final Rect bannerRect;
    private final Rect frameRect;

    public RectAction(ImageItem item) {
        cropRect = new Rect(item.selectFrameRect());
        zoomRect = new Rect(item.getBorderRect());
        bannerRect = new Rect(item.getTopRect());
        frameRect = new Rect(item.selectBottomRect());
    }

    /**
     * Values are copied into the item's existing Rect objects with set, so the snapshot can be
     * restored again later.
     */
    public void restore(ImageItem item) {
        item.getFrameRect().set(cropRect);
        item.getBorderRect().set(zoomRect);
        item.getTopRect().set(bannerRect);
        item.getBottomRect().set(frameRect);
    }

    /**
     * Either argument null gives false; true only when the corner distance is strictly above 4 dp
     * converted to pixels.
     */
    public static boolean isFarApart(Rect rect1, Rect rect2) {
        if(null == rect1 || null == rect2)
            return false;
        return GeometryUtils.distance(rect1.left, rect1.top, rect2.left, rect2.top) > DisplayUtil.dpToPx(4);
    }
}
