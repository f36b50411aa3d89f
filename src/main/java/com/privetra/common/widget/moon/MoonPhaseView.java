/*
 * Square view that paints the lit part of the moon for the date given to setCalendar. MoonCalc
 * supplies a signed illumination percent: positive while waxing, negative while waning. drawMoon
 * clips away one half of the disc, then removes or adds back an ellipse whose width follows that
 * percent, and draws a white circle through the resulting clip. setCalendar has to run before the
 * first draw, because drawMoon calls into moonCalc, which only setCalendar creates.
 */
package com.privetra.common.widget.moon;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.view.View;

import com.privetra.common.util.ViewUtil;

import java.util.Calendar;

public class MoonPhaseView extends View {
    private Calendar calendar;
    private MoonCalc moonCalc;

    public MoonPhaseView(Context context) {
        super(context);
        this.calendar = Calendar.getInstance();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        // Forces a square by using the smaller measured side for both dimensions.
        int needMeasureSize = Math.min(width,height);
        setMeasuredDimension(needMeasureSize,needMeasureSize);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawMoon(canvas);
    }

    /**
     * Measures the given view to an exact needSize square, but only when it has no measured size
     * yet; this view itself is not touched unless it is the one passed in.
     */
    public void ensureMeasured(View view, int needSize) {
        if (view == null) return;
        if (view.getMeasuredWidth() <=0 ||view.getMeasuredHeight()<=0) {
            int widthSpec = MeasureSpec.makeMeasureSpec(needSize, MeasureSpec.EXACTLY);
            int heightSpec = MeasureSpec.makeMeasureSpec(needSize, MeasureSpec.EXACTLY);
            view.measure(widthSpec, heightSpec);
        }
    }

    public void setCalendar(Calendar calendar) {
        this.calendar = calendar;
        moonCalc = new MoonCalc(calendar);
    }

    public String getPhaseString() {
        if (moonCalc != null) return moonCalc.getPhaseName(moonCalc.getPhaseIndex());
        return "";
    }

    public float getPhasePercent() {
        // Converts MoonCalc's percent into a fraction from -1 to 1.
        if (moonCalc != null) return ((float)moonCalc.getPhasePercent())/100;
        return 0;
    }

    private void drawMoon(Canvas canvas) {
        final int width = getWidth();
        final int height = getHeight();
        final int centerX = width / 2;
        final int centerY = height / 2;
        canvas.rotate(20.4f,centerX,centerY);
        // The phase is recomputed from the calendar on every draw.
        float phase = ((float) moonCalc.getPhasePercent()) / 100;

        // For a 200 px view, centerX is 100, radius is 99 and offset is (int) 7.92 = 7. The offset
        // lets the clip rectangles reach past the top and bottom of the disc.
        float radius = Math.min(centerX, centerY) * 0.99f;

        int offset = (int) (radius * 0.08d);
        final RectF rect = new RectF();
        final Path mClipPath = new Path();
        // Clip away the unlit part of the moon, then draw the lit disc
        if (phase > 0) {
            // Waxing: the left half is always clipped away. Up to half lit, the ellipse is cut out
            // as well, leaving a crescent on the right. At phase 0.25 the ellipse spans 50.5 to
            // 149.5, so light remains from 149.5 out to the disc edge at 199.
            if (phase <= 0.5) {
                float clipRegionTop = (height / 2f) - radius - offset;
                float clipRegionRight = width / 2f;
                float clipRegionBottom = centerY + radius + offset;
                ViewUtil.clipRectSafe(canvas, 0, clipRegionTop, clipRegionRight, clipRegionBottom, Region.Op.DIFFERENCE);
                float left = width / 2f - radius + radius * 2f * phase;
                rect.set(left, clipRegionTop, width / 2f + radius - radius * 2f * phase, (height / 2f) + radius + offset);
                mClipPath.addOval(rect, Path.Direction.CW);
                ViewUtil.clipPathSafe(canvas, mClipPath, Region.Op.DIFFERENCE);
            } else {
                float clipRegionTop = (height / 2f) - radius - offset;
                float clipRegionRight = width / 2f;
                float clipRegionBottom = (height / 2f) + radius + offset;
                ViewUtil.clipRectSafe(canvas, 0, clipRegionTop, clipRegionRight, clipRegionBottom, Region.Op.DIFFERENCE);
                // Beyond half lit, the ellipse is added back over the left half, giving a gibbous
                // shape. At phase 0.75 it again spans 50.5 to 149.5.
                float left = width / 2f + radius - radius * 2f * phase;
                rect.set(left, (height / 2f) - radius,
                        width / 2f - radius + radius * 2f * phase, (height / 2f) + radius);
                mClipPath.reset();
                mClipPath.addOval(rect, Path.Direction.CW);
                ViewUtil.clipPathSafe(canvas, mClipPath, Region.Op.UNION);
            }

        } else {
            // Waning mirrors the waxing cases: the right half is clipped away, and the ellipse
            // uses the absolute value of the phase.
            if (phase < -0.5) {
                float clipRegionTop = (height / 2f) - radius - offset;
                float clipRegionBottom = (height / 2f) + radius + offset;
                ViewUtil.clipRectSafe(canvas, centerX, clipRegionTop, width, clipRegionBottom, Region.Op.DIFFERENCE);
                float left = width / 2f + radius - radius * 2f * Math.abs(phase);
                rect.set(left, centerY - radius, width / 2f - radius + radius * 2f * Math.abs(phase), (height / 2f) + radius);
                mClipPath.reset();
                mClipPath.addOval(rect, Path.Direction.CW);
                ViewUtil.clipPathSafe(canvas, mClipPath, Region.Op.UNION);
            } else {
                float clipRegionTop = (height / 2f) - radius - offset;
                float clipRegionBottom = (height / 2f) + radius + offset;
                ViewUtil.clipRectSafe(canvas, centerX, clipRegionTop, width, clipRegionBottom, Region.Op.DIFFERENCE);
                float left = width / 2f - radius + radius * 2f * Math.abs(phase);
                rect.set(left, clipRegionTop, width / 2f + radius - radius * 2f * Math.abs(phase), clipRegionBottom);
                mClipPath.reset();
                mClipPath.addOval(rect, Path.Direction.CW);
                ViewUtil.clipPathSafe(canvas, mClipPath, Region.Op.DIFFERENCE);
            }
        }
        // A phase of exactly 0 draws nothing, so a new moon leaves the view empty.
        if (phase != 0) {
            Paint p = new Paint();
            p.setColor(Color.WHITE);
            canvas.drawCircle(width / 2f, height / 2f, radius, p);
        }
    }
}
