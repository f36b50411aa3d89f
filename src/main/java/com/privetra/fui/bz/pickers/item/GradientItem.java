/*
 * Represents a multi-colour gradient swatch that can point in eight directions. The constructor
 * builds a PaintDrawable whose ShaderFactory makes the gradient on each resize, while
 * obtainGradient caches a MirrorGradient for one size. The direction index in position is shared
 * by both. reset, advance and applySavedDirection set it, and they and refreshCurrent rebuild the
 * drawable and, once a gradient is cached, that gradient too. advance and refreshCurrent also save
 * the index to AppPreferences, and applySavedDirection reads it back.
 */
package com.privetra.fui.bz.pickers.item;

import android.graphics.PointF;
import android.graphics.Shader;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;

import com.privetra.common.util.StringUtil;
import com.privetra.fui.bz.bundle.main.MirrorGradient;
import com.privetra.fui.net.entity.product.MultiColorHelper;
import com.privetra.fui.pay.GradientUtils;
import com.privetra.fui.utils.prefs.AppPreferences;

public class GradientItem extends SortColorItem {

    /**
     * The constructor rejects null, so getColors never returns null for a built instance.
     */
    private final int[] colors;
    private PaintDrawable drawable;
    private MirrorGradient gradient;
    /**
     * Only this value modulo 8 picks a direction, so advance can keep raising it without limit.
     */
    private int position = 0;

    public GradientItem(int itemId, int[] colors) {
        // Rejects ids outside MultiColorHelper's colour range and null colours; the message
        // carries the id and the joined colours.
        if (!MultiColorHelper.isInColorRange(itemId) || colors == null) {
            throw new RuntimeException("Invalid t:"
                    + itemId + ", "
                    + StringUtil.join(',', colors));
        }
        this.colors = colors;
        this.itemId = itemId;
        this.drawable = createDrawable(position, colors);
    }

    /**
     * from must be a GradientItem, or the cast throws ClassCastException. Colours are fetched
     * again from GradientUtils by id rather than taken from from. The chained constructor builds
     * the drawable at direction 0 and position is copied afterwards, so the drawable stays at 0
     * until a later update.
     */
    public GradientItem(PickerItemBase from) {
        this(((GradientItem) from).itemId, GradientUtils.getGradientColors(((GradientItem) from).itemId));
        position = ((GradientItem) from).position;
    }

    @Override
    public void reset() {
        position = 0;
        updateDrawable(0);
    }

    public void refreshCurrent() {
        applyIndex(position);
    }

    /**
     * Unlike applyIndex, this reads the index from preferences and does not write it back.
     */
    public void applySavedDirection() {
        int index = AppPreferences.getMultiColorDirection();
        updateDrawable(index);
        position = index;
    }

    /**
     * Pre-increment, so the first call moves from direction 0 to 1 and persists 1.
     */
    public void advance() {
        applyIndex(++position);
    }

    private void applyIndex(int index) {
        updateDrawable(index);
        AppPreferences.setMultiColorDirection(index);
    }

    /**
     * A cached gradient is rebuilt at its own size, so obtainGradient returns the new direction
     * without needing a size change. Before the first obtainGradient call, only the drawable
     * changes.
     */
    private void updateDrawable(int index) {
        drawable = createDrawable(index, colors);
        if (gradient == null) {
            return;
        }
        PointF[] points = computeGradientPoints(index, (int) gradient.getWidth(), (int) gradient.getHeight());
        gradient = createGradient(points, colors);
    }

    /**
     * Spreads the stops evenly. With 4 colours, last is 3 and delta is 1/3, giving positions 0,
     * 0.333, 0.667 and 1. With fewer than two colours, a fixed two-colour pair is used instead.
     */
    private static MirrorGradient createGradient(PointF[] points, int[] colors) {
        if (colors.length < 2) {
            return new MirrorGradient(points[0], points[1],
                    new int[]{-16777216, -7829368},
                    new float[]{0.0f, 1.0f});
        }

        float[] position = new float[colors.length];
        int last = position.length - 1;
        float delta = 1.0f / last;
        for (int i = 1; i < last; ++i) {
            position[i] = delta * i;
        }
        // The loop skips both ends, so they are set here to exactly 0 and 1.
        position[0] = 0.0f;
        position[last] = 1.0f;
        return new MirrorGradient(points[0], points[1], colors, position);
    }

    public static PaintDrawable createDrawable(int[] colors) {
        return createDrawable(0, colors);
    }

    /**
     * The shader is made lazily: Android calls resize with the drawable's bounds, so the same
     * drawable recomputes its end points whenever its size changes. Null or single colours fall
     * back to a fixed pair.
     */
    public static PaintDrawable createDrawable(final int position, final int[] colors) {
        ShapeDrawable.ShaderFactory sf = new ShapeDrawable.ShaderFactory() {
            @Override
            public Shader resize(int width, int height) {
                PointF[] points = computeGradientPoints(position, width, height);
                return createGradient(points, colors == null || colors.length < 2 ? new int[]{-16711936, -16711681} : colors);
            }
        };
        PaintDrawable paint = new PaintDrawable();

        paint.setShape(new RectShape());
        paint.setShaderFactory(sf);
        return paint;
    }

    public int[] getColors() {
        return colors;
    }

    /**
     * Picks the colour at index length / 2: for 5 colours that is index 2, and for 4 colours also
     * index 2, the upper of the two middles. With no colours, a fixed fallback value is returned.
     */
    public int getMiddleColor() {
        if (colors != null && colors.length >= 1) {
            return colors[colors.length / 2];
        }
        return -7829368;
    }

    /**
     * Reuses the cached gradient while its size matches. Otherwise it builds one for the current
     * direction and caches it, which lets updateDrawable rebuild it later.
     */
    public MirrorGradient obtainGradient(int width, int height) {
        if (gradient != null && gradient.matchesSize(width, height)) {
            return gradient;
        }

        PointF[] points = computeGradientPoints(position, width, height);
        gradient = createGradient(points, colors);
        return gradient;
    }

    /**
     * Cases 0 to 3 run bottom to top, bottom-left to top-right, left to right, and top-left to
     * bottom-right. Cases 4 to 7 swap start and end of those four. A negative index gives a
     * negative remainder and hits default, leaving both points at the origin.
     */
    private static PointF[] computeGradientPoints(int index, int width, int height) {
        PointF[] coords = new PointF[2];
        coords[0] = new PointF();
        coords[1] = new PointF();

        // Divides in int before converting to float, so width 101 and height 200 give 150, not
        // 150.5.
        float mean = (width + height) / 2;

        final PointF p0 = coords[0];
        final PointF p1 = coords[1];
        switch (index % 8) {
            case 0: {
                p0.x = mean;
                p0.y = height;
                p1.x = mean;
                p1.y = 0;
                break;
            }
            case 1: {
                p0.x = 0;
                p0.y = height;
                p1.x = width;
                p1.y = 0;
                break;
            }
            case 2: {
                p0.x = 0;
                p0.y = mean;
                p1.x = width;
                p1.y = mean;
                break;
            }


            case 3: {
                p0.x = 0;
                p0.y = 0;
                p1.x = width;
                p1.y = height;
                break;
            }

            case 4: {
                p1.x = mean;
                p1.y = height;
                p0.x = mean;
                p0.y = 0;
                break;
            }


            case 5: {
                p1.x = 0;
                p1.y = height;
                p0.x = width;
                p0.y = 0;
                break;
            }

            case 6: {
                p1.x = 0;
                p1.y = mean;
                p0.x = width;
                p0.y = mean;
                break;
            }

            case 7: {
                p1.x = 0;
                p1.y = 0;
                p0.x = width;
                p0.y = height;
                break;
            }


            default:
                break;
        }

        return coords;
    }

    public PaintDrawable getDrawable() {
        return drawable;
    }

    public void setDrawable(PaintDrawable drawable) {
        this.drawable = drawable;
    }

}
