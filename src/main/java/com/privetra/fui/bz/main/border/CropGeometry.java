/*
 * Computes the nested on-screen rectangles of a framed photo (crop, matte, border and frame) and
 * turns touches into edits of the crop rect. hitTest sorts a single touch into a flag word: edge
 * bits near the region, a side flag from the frame ring, or 32 for inside. getTouchRegion sorts a
 * two-finger gesture, and handleDrag takes a mode plus flags to resize the crop through
 * adjustCropRect or move it through moveRectIntoBounds. computeCropRects and updateCropFromPoint
 * size a crop from a save size or from screen fractions, then applyCropRects derives the outer
 * rects from it. Several helpers return one shared static scratch Rect, so a returned rect stays
 * valid only until the next such call.
 */
package com.privetra.fui.bz.main.border;

import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.privetra.common.image.MathUtils;
import com.privetra.common.util.DisplayUtil;
import com.privetra.common.util.ViewUtil;
import com.privetra.fui.border.main.frame.FrameStyle;
import com.privetra.fui.utils.UiHelper;
import com.privetra.saving.SavingSize;

/**
 * 景框主面板裁剪/描边几何与区域计算（纯逻辑，无 Activity 引用）。
 */
public class CropGeometry {

    /**
     * Shared float working copy of the crop for adjustCropRect; handleDrag reloads it from the int
     * crop before each use, so nothing carries over between drags.
     */
    private static RectF scratchRectF = new RectF();
    /**
     * Handed out by getScratchRect to inflateWithinBounds, shrinkRect and moveRectIntoBounds;
     * every caller gets this same instance.
     */
    private static Rect scratchRect = new Rect();

    /**
     * A quarter of the shorter screen side, read once at class load; on a 1080x2340 screen it is
     * 270. It is the lower bound on the crop's longer side.
     */
    private static final int minCropSize = Math.min(DisplayUtil.screenHeight, DisplayUtil.screenWidth) / 4;
    /**
     * A higher floor, 40 dp above minCropSize, used by mode 4 and by side-flag drags in mode 2.
     */
    private static final int maxCropSize = minCropSize + DisplayUtil.dpToPx(40);


    /**
     * Returns true when crop was changed; crop is both input and output and bounds is the limit.
     * Modes 4 and 5 scale regardless of flags. Other modes need a flag word other than 1 and a
     * style whose needsFrame is true: mode 1 with edge bits or mode 2 with side bits resize, and
     * mode 3 with the center bit moves.
     */
    public static boolean handleDrag(int mode,
                                     int flags,
                                     float x,
                                     float y,
                                     Rect bounds,
                                     Rect crop,
                                     FrameStyle frameStyle,
                                     float targetAspectRatio) {
        // Negating x and y makes a positive drag shrink the crop, since adjustCropRect grows it
        // for positive deltas; mode 4 keeps the larger floor, mode 5 the smaller.
        if (mode == 4 || mode == 5) {
            CropGeometry.scratchRectF.set(crop);
            adjustCropRect(mode == 4, -x, -y, bounds, crop, CropGeometry.scratchRectF, targetAspectRatio, mode == 4 ? CropGeometry.maxCropSize : CropGeometry.minCropSize);
            return true;
        } else if (flags == 1) {
            return false;
        } else if (frameStyle.needsFrame()) {
            // Edge bits are 2 left, 4 right, 8 top and 0x10 bottom. The x delta is used only with
            // a left or right bit, y only with top or bottom, and a left or top grab flips the
            // sign so dragging outward grows. With flags 2 and x = -10, dx becomes 10 and the crop
            // widens; when both deltas survive, adjustCropRect uses only dx.
            if (mode == 1 && isEdgeFlag(flags)) {
                float dx = (flags & 6) == 0 ? 0.0f : x;
                float dy = (flags & 24) == 0 ? 0.0f : y;
                CropGeometry.scratchRectF.set(crop);
                adjustCropRect(false, dx * ((flags & 2) != 0 ? -1 : 1), dy * ((flags & 8) != 0 ? -1 : 1), bounds, crop, CropGeometry.scratchRectF, targetAspectRatio, CropGeometry.minCropSize);
                return true;
            } else if (mode == 2 && isSideFlag(flags)) {
                // Side flags repeat the edge layout higher up: 0x200000 left, 0x400000 right,
                // 0x800000 top, 0x1000000 bottom. The masks select left-or-right and
                // top-or-bottom, and this resize keeps the maxCropSize floor.
                float dx2 = (flags & 6291456) == 0 ? 0.0f : x;
                float dy2 = (flags & 25165824) == 0 ? 0.0f : y;
                CropGeometry.scratchRectF.set(crop);
                adjustCropRect(true, dx2 * ((flags & 2097152) != 0 ? -1 : 1), dy2 * ((flags & 8388608) != 0 ? -1 : 1), bounds, crop, CropGeometry.scratchRectF, targetAspectRatio, CropGeometry.maxCropSize);
                return true;
            } else if (mode != 3 || !isCenterFlag(flags)) {
                return false;
            } else {
                // The center bit in mode 3 translates crop by the rounded delta and clamps it
                // inside bounds.
                moveRectIntoBounds(x, y, bounds, crop);
                return true;
            }
        } else {
            return false;
        }
    }

    /**
     * isSpecialFlag compares whole values, so 64 and 32768 match only exactly, while the other
     * three tests match on bits.
     */
    public static boolean isResizeFlag(int flag) {
        return isEdgeFlag(flag) || isSideFlag(flag) || isCenterFlag(flag) || isSpecialFlag(flag);
    }

    /**
     * Grows src by px on every side and clips it to 0..wh[0] horizontally and 0..wh[1] vertically.
     * For px == 0 it returns src itself; otherwise it returns the shared scratch rect, which the
     * next getScratchRect caller overwrites.
     */
    public static Rect inflateWithinBounds(Rect src, int px, int[] wh) {
        if (px == 0) return src;

        Rect dest = getScratchRect();

        int l = src.left - px;
        int t = src.top - px;
        int r = src.right + px;
        int b = src.bottom + px;
        l = Math.max(0, l);
        t = Math.max(0, t);
        r = Math.min(r, wh[0]);
        b = Math.min(b, wh[1]);

        dest.set(l, t, r, b);
        return dest;
    }

    /**
     * Returns the shared scratch rect inset by px per side, or left empty when either dimension is
     * not more than 2*px. An empty Rect contains no point, so isPointInFrame then counts the whole
     * inside as part of the ring.
     */
    public static Rect shrinkRect(Rect src, int px) {
        Rect dest = getScratchRect();

        if (src.width() > px * 2 && src.height() > px * 2) {
            dest.set(src.left + px, src.top + px, src.right - px, src.bottom - px);
        }

        return dest;
    }

    // 64: both pointers on the crop rect, 32768: both pointers in the photo ring, 1: none
    public static int getTouchRegion(MotionEvent event, Rect basePhotoRect, Rect photoRect, Rect cropRect) {
        // Pointer indices 0 and 1 are read directly, so the event must carry at least two
        // pointers. Both points must pass the same test for a region to be returned.
        PointF topLeft = new PointF(event.getX(0), event.getY(0));
        PointF bottomRight = new PointF(event.getX(1), event.getY(1));

        if (CropGeometry.arePointsOn(cropRect, topLeft, bottomRight)) {
            return 64;
        } else if (CropGeometry.arePointsInside(basePhotoRect, photoRect, topLeft, bottomRight)) {
            return 32768;
        } else {
            return 1;
        }
    }

    /**
     * After the move, the rect is pushed back first from the left and top, then from the right and
     * bottom, so a crop larger than bounds ends up aligned right and bottom. With bounds
     * (0,0,100,100), crop left 80..100 and dx 15, it moves to 95..115 and is pushed back to
     * 80..100.
     */
    private static void moveRectIntoBounds(float dx, float dy, Rect bounds, Rect crop) {
        Rect dirty = getScratchRect();
        dirty.set(crop);
        crop.offset(Math.round(dx), Math.round(dy));
        // push the rect back inside the bounds
        crop.offset(Math.max(0, bounds.left - crop.left), Math.max(0, bounds.top - crop.top));
        crop.offset(Math.min(0, bounds.right - crop.right), Math.min(0, bounds.bottom - crop.bottom));
        dirty.union(crop);
        dirty.inset(-100, -100);
    }

    /**
     * Returns the same static instance, cleared; the null branch only recreates it if the field
     * has been set to null.
     */
    public static Rect getScratchRect() {
        Rect rect = CropGeometry.scratchRect;
        if (rect == null) {
            CropGeometry.scratchRect = new Rect();
        } else {
            rect.setEmpty();
        }
        return CropGeometry.scratchRect;
    }

    /**
     * Spreads sRect toward a targetW x targetH canvas. When sRect is at least as wide as the
     * target shape, the result spans the full width and grows vertically by half the width
     * shortfall; otherwise it spans the full height and grows horizontally. For 1000x800 and sRect
     * (100,200,500,400), inc is 300 and top would be -100, so inc drops to 200 and the result is
     * (0,0,1000,600).
     */
    public static Rect fitRectToAspect(int targetW, int targetH, Rect sRect) {
        float aspect = (float)sRect.width() / sRect.height();
        float targetAspect = (float)targetW / targetH;

        if (aspect >= targetAspect) {
            int inc = (int)Math.max(((float)targetW - sRect.width()) / 2, 0);
            int l = 0;
            int t = sRect.top - inc;
            if (t < 0) {
                inc = sRect.top;
                l = Math.max(sRect.left - inc, 0);
                t = 0;
            }
            int r = targetW;
            int b = Math.min(sRect.bottom + inc, targetH);
            return new Rect(l, t, r, b);
        } else {
            int inc = (int)Math.max(((float)targetH - sRect.height()) / 2, 0);
            int l = sRect.left - inc;
            int t = 0;
            if (l < 0) {
                inc = sRect.left;
                t = Math.max(sRect.top - inc, 0);
                l = 0;
            }
            int r = Math.min(sRect.right + inc, targetW);
            int b = targetH;
            return new Rect(l, t, r, b);
        }
    }

    /**
     * True only when both rounded points lie in the ring between basePhotoRect and photoRect.
     */
    public static boolean arePointsInside(Rect basePhotoRect, Rect photoRect, PointF topLeft, PointF bottomRight) {
        return isPointInside(basePhotoRect, photoRect, topLeft) && isPointInside(basePhotoRect, photoRect,bottomRight);
    }

    /**
     * True only when both rounded points fall inside rect; a null point fails.
     */
    public static boolean arePointsOn(Rect rect, PointF topLeft, PointF bottomRight) {
        return isPointOn(rect, topLeft) && isPointOn(rect, bottomRight);
    }

    private static boolean isPointOn(Rect rect, PointF point) {
        if (point == null) return false;
        return rect.contains(Math.round(point.x), Math.round(point.y));
    }

    private static boolean isPointInside(Rect basePhotoRect, Rect photoRect, PointF point) {
        Point p = new Point(Math.round(point.x), Math.round(point.y));
        return isPointInRing(basePhotoRect, photoRect, p);
    }

    /**
     * Rect.contains is half-open and false for empty rects. A point on the outer right or bottom
     * edge is therefore outside the ring, and an empty inner rect removes nothing.
     */
    public static boolean isPointInRing(Rect outerRect, Rect innerRect, Point p) {
        boolean outRegion = outerRect.contains(p.x, p.y);
        boolean inRegion = innerRect.contains(p.x, p.y);
        return outRegion && !inRegion;
    }

    /**
     * Three stages run, and the first match wins. First come edge bits from being within touchSlop
     * of region. Next comes a side flag from the frame ring around crop, naming the nearest side
     * of basePhotoRect. Last comes 32 if the point lies inside basePhotoRect; 1 means no hit.
     */
    public static int hitTest(
            FrameStyle frameStyle,
            float x,
            float y,
            Rect basePhotoRect,
            Rect crop,
            Rect region,
            int touchSlop,
            int viewWidth,
            int viewHeight,
            int frameWidth,
            int matteWidth) {

        int flag = hitTestArea(x, y, region, touchSlop);
        if (flag != 1) return flag;

        // Argument order matters: basePhotoRect is the rect measured for nearest side, and crop is
        // the one whose ring is hit-tested.
        flag = edgeHitTest(frameStyle, x, y, basePhotoRect, crop, viewWidth, viewHeight, frameWidth, matteWidth);

        if (flag != 1) return flag;

        return markInside(flag, x, y, basePhotoRect);
    }

    private static int edgeHitTest(FrameStyle frameStyle,
                                   float x,
                                   float y,
                                   Rect cropRect,
                                   Rect crop,
                                   int viewWidth,
                                   int viewHeight,
                                   int frameWidth,
                                   int matteWidth) {
        // Type-34 styles use the frameWidth ring around crop. Others go through isPointInCropArea,
        // which is false for styles without sub-frames, resource ids or blur, so those never get a
        // side flag.
        if (frameStyle.isType34()) {
            if (!isPointInFrame(frameWidth, crop, x, y, viewWidth, viewHeight)) {
                return 1;
            }
        } else if (!isPointInCropArea(frameStyle, crop, x, y, viewWidth, viewHeight, matteWidth)) {
            return 1;
        }

        // Calculate the distance from each side of the rectangle to the touched point...
        float dLeft = Math.abs(x - cropRect.left);
        float dTop = Math.abs(y - cropRect.top);
        float dRight = Math.abs(x - cropRect.right);
        float dBottom = Math.abs(y - cropRect.bottom);

        // The nearest side wins, and ties go left, right, top, bottom in that order. With cropRect
        // (0,0,100,100) and point (10,50), dLeft is 10 and the result is 0x200001. Since min
        // equals one of the four distances, one branch always matches.
        float min = Math.min(Math.min(dLeft, dRight), Math.min(dTop, dBottom));

        int hit = 1;
        if (Float.compare(dLeft, min) == 0) {
            hit = 0x200001;
        } else if (Float.compare(dRight, min) == 0) {
            hit = 0x400001;
        } else if (Float.compare(dTop, min) == 0) {
            hit = 0x800001;
        } else if (Float.compare(dBottom, min) == 0) {
            hit = 0x1000001;
        }

        return hit;
    }

    /**
     * Starting from 1 means a miss stays 1 and any hit also carries bit 1, e.g. 3 for the left
     * edge.
     */
    private static int hitTestArea(float x, float y, Rect rect, int touchToleranceSize) {
        return addEdgeFlags(1, x, y, rect, touchToleranceSize);
    }

    /**
     * Only a miss is promoted; any earlier flag passes through, and an inside point returns 32
     * without bit 1.
     */
    private static int markInside(int prev, float x, float y, Rect rect) {
        if (prev != 1) return prev;

        if (rect.contains(Math.round(x), Math.round(y))) {
            return 32;
        } else {
            return prev;
        }
    }

    /**
     * A side matches when the point is strictly closer than touchSize and within the rect's span
     * extended by touchSize at both ends. A corner sets two bits, e.g. top-left gives 1|2|8 = 11,
     * and a rect narrower than 2*touchSize can set both left and right.
     */
    private static int addEdgeFlags(int flag,
                                    float x,
                                    float y,
                                    Rect rect,
                                    int touchSize) {
        int l = rect.left;
        int t = rect.top;
        int r = rect.right;
        int b = rect.bottom;

        boolean inter_v = y >= t - touchSize && y < b + touchSize;
        boolean inter_h = x >= l - touchSize && x < r + touchSize;

        if ((Math.abs(l - x) < touchSize) && inter_v) {
            flag |= 2;
        }
        if ((Math.abs(r - x) < touchSize) && inter_v) {
            flag |= 4;
        }
        if (Math.abs(t - y) < touchSize && inter_h) {
            flag |= 8;
        }
        if (Math.abs(b - y) < touchSize && inter_h) {
            flag |= 0x10;
        }
        return flag;
    }


    /**
     * True when the rounded point lies in a band of ringWidth around baseRect, widened to
     * UiHelper.clampToMinSize(ringWidth) when that is larger.
     */
    private static boolean isPointInFrame(int ringWidth, Rect baseRect, float x, float y, int viewWidth, int viewHeight) {
        int ix = Math.round(x);
        int iy = Math.round(y);

        int atLeast = UiHelper.clampToMinSize(ringWidth);

        // The ring is widened to the minimum touch size and split across the edge. With ringWidth
        // 10 and atLeast 30, it reaches 10 px inside and 20 px outside; if the rect is too small
        // to shrink, the inner rect is empty.
        if (atLeast > ringWidth) {
            // 1/2差值
            int of = (atLeast - ringWidth) / 2;
            // r is the shared scratch rect; r2 is a fresh Rect so that building it cannot
            // overwrite r.
            Rect r = shrinkRect(baseRect, of);
            Rect r2 = new Rect();

            // Using atLeast - of for the outside keeps the total band at atLeast even for an odd
            // difference: 10 and 31 give 10 px inside and 21 outside.
            expandRectInto(r2, baseRect, atLeast - of);

            return r2.contains(ix, iy) && !r.contains(ix, iy);
        } else {
            // The outer edge is clipped to 0..viewWidth horizontally and 0..viewHeight vertically.
            Rect r = inflateWithinBounds(baseRect, ringWidth, new int[]{viewWidth, viewHeight});

            // Here the band lies wholly outside baseRect; if this branch runs with ringWidth 0,
            // inflateWithinBounds returns baseRect itself and no point matches.
            return r.contains(ix, iy) && !baseRect.contains(ix, iy);
        }
    }

    /**
     * Grows src outward by px on every side into dest, without clipping; a negative px shrinks it.
     */
    public static void expandRectInto(Rect dest, Rect src, int px) {
        dest.set(src.left - px, src.top - px, src.right + px, src.bottom + px);
    }

    /**
     * Insets by px horizontally and py vertically; negative values grow the rect.
     */
    public static void insetRectXY(Rect dest, Rect src, int px, int py) {
        dest.set(src.left + px, src.top + py, src.right - px, src.bottom - py);
    }

    public static void insetRectUniform(Rect dest, Rect src, int px) {
        dest.set(src.left + px, src.top + px, src.right - px, src.bottom - px);
    }

    /**
     * Rewrites limit, not src. The new size is limit's size times factor, capped by src's size,
     * centered on limit's old center. With limit 0..200 wide, factor 0.5 and src 300 wide, w is
     * 100 and the span becomes 50..150; an odd size loses a pixel because w/2 truncates on both
     * sides.
     */
    public static void scaleRectCentered(Rect src, Rect limit, float factor) {
        int l, t, r, b;
        int w = Math.round(Math.min(limit.width() * factor, src.width()));
        int h = Math.round(Math.min(limit.height() * factor, src.height()));
        int cx = limit.centerX();
        int cy = limit.centerY();

        l = cx - w / 2;
        t = cy - h / 2;
        r = cx + w / 2;
        b = cy + h / 2;
        limit.left = l;
        limit.top = t;
        limit.right = r;
        limit.bottom = b;
    }

    /**
     * 0x20 is the inside flag returned by markInside.
     */
    public static boolean isCenterFlag(int flag) {
        return (flag & 0x20) != 0;
    }

    /**
     * 0x1e00000 covers the four side flags from edgeHitTest.
     */
    public static boolean isSideFlag(int flag) {
        int filter = 0x1e00000;
        return (flag & filter) != 0;
    }

    /**
     * 0x1e covers the four edge bits set by addEdgeFlags.
     */
    public static boolean isEdgeFlag(int flag) {
        return (flag & 0x1e) != 0;
    }

    /**
     * Whole-value codes from getTouchRegion: 64 means both fingers are on the crop, 32768 both are
     * in the photo ring.
     */
    public static boolean isSpecialFlag(int flag) {
        return flag == 32768 || flag == 64;
    }


    /**
     * The ring width is picked by style, checked in this order: sub-frame styles use
     * getHuakaBodyHeight, resource styles getDepthPx, blurred styles getMainHeight. Any other
     * style misses.
     */
    public static boolean isPointInCropArea(FrameStyle style, Rect baseRect, float x, float y, int viewWidth, int viewHeight, int matteWidth) {
        if (style.hasSubFrames()) {
            return isPointInFrame(style.getHuakaBodyHeight(), baseRect, x, y, viewWidth, viewHeight);
        } else if (style.hasResIds()) {
            int dp1 = style.getDepthPx();

            boolean mirror = style.isMirrored();

            // Mirrored styles measure the ring from baseRect grown by matteWidth; computeCropRects
            // insets a mirrored crop by the same matteWidth.
            if (mirror) {

                Rect r = new Rect();
                expandRectInto(r, baseRect, matteWidth);
                return isPointInFrame(dp1, r, x, y, viewWidth, viewHeight);
            } else {
                return isPointInFrame(dp1, baseRect, x, y, viewWidth, viewHeight);
            }
        } else if (style.isBlurred()) {
            /// 模式 11
            return isPointInFrame(style.getMainHeight(), baseRect, x, y, viewWidth, viewHeight);
        }

        return false;
    }

    /**
     * Grows or shrinks crop about its center, with the change proportional to ratio (width over
     * height). It then enforces a minimum size, shifts the rect into bounds and writes the rounded
     * result into baseRect.
     */
    public static void adjustCropRect(boolean initial, float dx, float dy, Rect bounds, Rect baseRect, RectF crop, float ratio, int minAllowed) {
        float adjustX = 0;
        float adjustY = 0;

        // dx takes precedence, and dy is used only when dx is 0. With ratio 2 and dx 10, adjustY
        // is 5, and the inset grows the width by 20 and the height by 10.
        if (dx != 0) {
            adjustX = dx;
            adjustY = dx / ratio;
        } else if (dy != 0) {
            adjustY = dy;
            adjustX = dy * ratio;
        }

        //木有调整
        if (adjustX > 0 && crop.width() + 2 * adjustX >= bounds.width()) adjustX = 0;
        if (adjustY > 0 && crop.height() + 2 * adjustY >= bounds.height()) adjustY = 0;
        // If either axis ends up near zero, both are dropped, so this step never resizes one axis
        // alone.
        if (MathUtils.approximatelyEqual(0, adjustX) || MathUtils.approximatelyEqual(0, adjustY)) {
            adjustX = adjustY = 0;
        }

        crop.inset(-adjustX, -adjustY);

        /// 保证裁剪框的长和宽不小于最小尺寸
        float mw = 0;
        float mh = 0;

        // The floor applies to the longer side: ratio 2 with minAllowed 270 gives 270 by 135, and
        // ratio 0.5 gives 135 by 270.
        if (ratio > 1f) {
            mw = minAllowed;
            mh = mw / ratio;
        } else {
            mh = minAllowed;
            mw = mh * ratio;
        }

        // A side at or below its floor grows symmetrically to exactly the floor, which can push it
        // past bounds.
        if (crop.width() <= mw) {
            float plus = -(mw - crop.width()) / 2;
            crop.inset(plus, 0);
        }

        if (crop.height() <= mh) {
            float plus = -(mh - crop.height()) / 2;
            crop.inset(0, plus);
        }

        // These steps only shift the rect. Left and top are checked first, so a crop wider or
        // taller than bounds aligns to the left or top and overhangs the other side.
        if (crop.left < bounds.left) {
            crop.offset(bounds.left - crop.left, 0);
        } else if (crop.right > bounds.right) {
            crop.offset(-(crop.right - bounds.right), 0);
        }

        if (crop.top < bounds.top) {
            crop.offset(0, bounds.top - crop.top);
        } else if (crop.bottom > bounds.bottom) {
            crop.offset(0, -(crop.bottom - bounds.bottom));
        }

        // In handleDrag, baseRect is the same crop Rect that seeded the float rect, so the drag
        // result lands there.
        baseRect.set(Math.round(crop.left), Math.round(crop.top), Math.round(crop.right), Math.round(crop.bottom));
    }

    /**
     * px and py give the center as fractions of the screen size, and cropAreaPercent the area as a
     * fraction of the screen area. A zero screen dimension or any near-zero fraction leaves crop
     * untouched.
     */
    public static void updateCropFromPoint(
            float whFactor,
            FrameStyle style,
            double cropAreaPercent,
            double px,
            double py,
            Rect basePhotoRect,
            Rect photoRect,
            Rect baseRect,
            Rect crop,
            int screenWidth,
            int screenHeight,
            int frameWidth,
            int borderWidth,
            int matteWidth) {

        if (screenHeight < 1 || screenWidth < 1) return;
        if (MathUtils.approximatelyEqual(cropAreaPercent, 0)) return;
        if (MathUtils.approximatelyEqual(px, 0)) return;
        if (MathUtils.approximatelyEqual(py, 0)) return;

        double cropArea = cropAreaPercent * screenWidth * screenHeight;

        // Here whFactor is the width-to-height ratio. On a 1000x2000 screen with 0.1 and whFactor
        // 2, the area is 200000, rh is about 158 and rw about 316, giving a 632x316 rect.
        double rh = Math.sqrt(cropArea / whFactor) / 2; // 垂直偏移量
        double rw = whFactor * rh; // 水平偏移量
        double ws = px * screenWidth;
        double hs = py * screenHeight;

        // Each edge is rounded separately, so the width can differ from 2*rw by one pixel.
        int x1 = (int)Math.round(ws - rw);
        int y1 = (int)Math.round(hs - rh);
        int x2 = (int)Math.round(ws + rw);
        int y2 = (int)Math.round(hs + rh);

        crop.set(x1, y1, x2, y2);

        // The outer rects are rebuilt from the new crop, as at the end of computeCropRects.
        applyCropRects(style, basePhotoRect, photoRect, baseRect, crop, frameWidth, borderWidth, matteWidth);
    }

    /**
     * Returns false, leaving the rects unchanged, when the save size is missing or empty, style is
     * null, or a whole dimension is below 1. It also returns false after setting crop, but not the
     * outer rects, when crop would reach the screen width or height.
     */
    public static boolean computeCropRects(SavingSize size,
                                           float whFactor,
                                           FrameStyle style,
                                           Rect basePhotoRect,
                                           Rect photoRect,
                                           Rect baseRect,
                                           Rect crop,
                                           int panelHeight,
                                           int frameWidth,
                                           int borderWidth,
                                           int matteWidth) {
        if (isSizeEmpty(size)) return false;
        if (style == null) return false;
        int h = size.wholeHeight;
        int w = size.wholeWidth;
        if (w < 1 || h < 1) return false;

        Rect sz1 = size.photoRect;

        int ocx = sz1.centerX();
        int ocy = sz1.centerY();

        // The photo rect is mapped from save-size coordinates to the screen, horizontally by
        // screen width and vertically by panelHeight.
        float rx = DisplayUtil.screenWidth / (float) w;
        // The vertical scale uses panelHeight, not screenHeight, so center and size land in panel
        // coordinates.
        float ry = panelHeight / (float) h;

        int dw = (int)(sz1.right * rx) - (int)(sz1.left * rx);
        int dh = (int)(sz1.bottom * ry) - (int)(sz1.top * ry);
        int cx = (int)(ocx * rx);
        int cy = (int)(ocy * ry);

        // 可操作范围
        int mp = DisplayUtil.dpToPx(25);
        // sw and sh are the half-width and half-height that fit around the center with a 25 dp
        // margin; they go negative when the center is within the margin.
        int sw = Math.min(cx - mp, DisplayUtil.screenWidth - mp - cx);
        int sh = Math.min(cy - mp, panelHeight - mp - cy);

        int ww = dw;
        //根据 whFactor 和高宽计算width
        float sw0 = dw * dh;
        float eh = (sw0 / whFactor);
        int hh = (int)Math.ceil(Math.sqrt(eh));
        int ww0 = (int)Math.ceil(Math.sqrt(sw0 * whFactor));
        if (hh > sh * 2) {
            hh = sh * 2;
            ww0 = (int)Math.ceil(hh * whFactor);
        }

        if (ww0 > sw * 2) {
            int tw = sw * 2;
            ww0 = tw;
            hh = (int)Math.ceil(tw / whFactor);
        }

        if (ww0 >= hh) {
            // The minimum applies to the longer side after the fit clamps, so it can exceed the
            // room sw and sh allowed. Continuing the example with minCropSize 270, both sides
            // become 270.
            if (ww0 < minCropSize) {
                ww0 = minCropSize;
                hh = (int)Math.ceil(ww0 / whFactor);
            }
        }

        if (hh > ww0) {
            if (hh < minCropSize) {
                hh = minCropSize;
                ww0 = (int)Math.ceil(hh * whFactor);
            }
        }

        ww = ww0;

        int inc = 0;

        // Mirrored styles inset the crop by matteWidth on every side.
        if (style.isMirrored()) {
            inc = matteWidth;
        }

        // kw and kh are truncated halves, so an odd width or height loses one pixel.
        int kw = ww / 2;
        int kh = hh / 2;
        int l1 = (cx  - kw + inc);
        int t1 = (cy  - kh + inc);
        int r1 = (cx  + kw - inc);
        int b1 = (cy  + kh - inc);

        crop.set(l1, t1, r1, b1);

        // Both sides are checked against the full screen, not against panelHeight.
        if (crop.width() >= DisplayUtil.screenWidth || crop.height() >= DisplayUtil.screenHeight) {
            return false;
        }

        applyCropRects(style, basePhotoRect, photoRect, baseRect, crop, frameWidth, borderWidth, matteWidth);

        return true;
    }

    /**
     * The rects nest outward from crop: baseRect, then photoRect by borderWidth, then
     * basePhotoRect by frameWidth. Each is built from the previous one, so the order matters.
     */
    public static void applyCropRects(FrameStyle style,
                                      Rect basePhotoRect,
                                      Rect photoRect,
                                      Rect baseRect,
                                      Rect crop,
                                      int frameWidth,
                                      int borderWidth,
                                      int matteWidth) {
        // A null style leaves all three outer rects unchanged.
        if (style == null) return;

        // Mirrored styles add no matte around crop here; computeCropRects insets a mirrored crop
        // by matteWidth instead.
        if (style.isMirrored()) {
            baseRect.set(crop);

            expandRectInto(photoRect, baseRect, borderWidth);
            expandRectInto(basePhotoRect, photoRect, frameWidth);
        } else {
            applyRectChain(basePhotoRect, photoRect, baseRect, crop, frameWidth, borderWidth, matteWidth);
        }
    }

    /**
     * Each rect is built from the one before it, so this is only correct once crop is set. With
     * crop left 100, matte 5, border 10 and frame 20, the left edges become 95, 85 and 65.
     */
    public static void applyRectChain(
            Rect basePhotoRect,
            Rect photoRect,
            Rect baseRect,
            Rect crop,
            int frameWidth,
            int borderWidth,
            int matteWidth) {
        expandRectInto(baseRect, crop, matteWidth);
        expandRectInto(photoRect, baseRect, borderWidth);
        expandRectInto(basePhotoRect, photoRect, frameWidth);
    }

    /**
     * computeCropRects checks this before it reads wholeWidth and photoRect.
     */
    public static boolean isSizeEmpty(SavingSize size) {
        return size == null || ViewUtil.isEmptyRect(size.photoRect);
    }
}
