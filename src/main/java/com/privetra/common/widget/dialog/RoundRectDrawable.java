/*
 * Drawable that fills its bounds with a single-color rounded rectangle and exposes color and
 * corner radius as Property objects, so ObjectAnimator can drive them frame by frame. Each setter
 * calls invalidateSelf, which makes the view redraw with the new value. getOutline reports the
 * same rounded shape, so shadows follow the corners.
 */
package com.privetra.common.widget.dialog;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.util.Property;

public class RoundRectDrawable extends Drawable {

    private Paint paint;
    private float radius;

    public static final Property<RoundRectDrawable, Float> CORNER_RADIUS
            = new Property<RoundRectDrawable, Float>(Float.class, "cornerRadius") {
        @Override
        public Float get(RoundRectDrawable object) {
            return object.getRadius();
        }

        @Override
        public void set(RoundRectDrawable object, Float value) {
            object.setRadius(value);
        }
    };

    /**
     * Used with ObjectAnimator.ofArgb, which interpolates each color component rather than the raw
     * int.
     */
    public static final Property<RoundRectDrawable, Integer> COLOR
            = new Property<RoundRectDrawable, Integer>(Integer.class, "color") {
        @Override
        public Integer get(RoundRectDrawable object) {
            return object.getColor();
        }

        @Override
        public void set(RoundRectDrawable object, Integer value) {
            object.setColor(value);
        }
    };

    RoundRectDrawable(int color, float radius) {
        this.radius = radius;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
    }

    float getRadius() {
        return radius;
    }

    void setRadius(float radius) {
        this.radius = radius;
        invalidateSelf();
    }

    int getColor() {
        return paint.getColor();
    }

    /**
     * Setting a color also replaces the paint's alpha, so an earlier setAlpha is lost on the next
     * color change.
     */
    void setColor(int color) {
        paint.setColor(color);
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        // The same radius is used for x and y, so the corners are circular.
        canvas.drawRoundRect(getBounds().left,getBounds().top, getBounds().right, getBounds().bottom, radius, radius, paint);
    }

    @Override
    public void getOutline(Outline outline) {
        outline.setRoundRect(getBounds(), radius);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Always reported as translucent, whatever alpha the color has.
        return PixelFormat.TRANSLUCENT;
    }
}
