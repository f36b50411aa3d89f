package com.privetra.common.widget.vorolay;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Splits its area into Voronoi cells around random sites, one cell per child. Each child is laid
 * out over its cell's bounds and drawn clipped to the cell; the cell edges are drawn as a border.
 */
public class VoronoiView extends ViewGroup {

    private final Random random = new Random();
    private final List<PointF> sites = new ArrayList<>();
    private final List<Path> cells = new ArrayList<>();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float borderWidth;
    private int borderColor = Color.WHITE;

    public VoronoiView(Context context) {
        this(context, null);
    }

    public VoronoiView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        borderWidth = 2 * getResources().getDisplayMetrics().density;
        borderPaint.setStyle(Paint.Style.STROKE);
    }

    public float getBorderWidth() {
        return borderWidth;
    }

    public void setBorderWidth(float borderWidth) {
        this.borderWidth = borderWidth;
        invalidate();
    }

    public int getBorderColor() {
        return borderColor;
    }

    public void setBorderColor(int borderColor) {
        this.borderColor = borderColor;
        invalidate();
    }

    public boolean hasBorder() {
        return borderWidth > 0;
    }

    /**
     * Throws new random sites, so the cells take new shapes.
     */
    public void reset() {
        sites.clear();
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
        buildCells(getMeasuredWidth(), getMeasuredHeight());
        for (int i = 0; i < getChildCount(); i++) {
            RectF bounds = new RectF();
            cells.get(i).computeBounds(bounds, true);
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec((int) Math.ceil(bounds.width()), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec((int) Math.ceil(bounds.height()), MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            RectF bounds = new RectF();
            cells.get(i).computeBounds(bounds, true);
            View child = getChildAt(i);
            child.layout((int) bounds.left, (int) bounds.top,
                    (int) bounds.left + child.getMeasuredWidth(), (int) bounds.top + child.getMeasuredHeight());
        }
    }

    /**
     * Keeps the sites already thrown and adds sites for new children; each cell is the area
     * rectangle cut by the half-planes nearer its site than any other.
     */
    void buildCells(int width, int height) {
        int count = getChildCount();
        while (sites.size() > count) {
            sites.remove(sites.size() - 1);
        }
        while (sites.size() < count) {
            sites.add(new PointF(random.nextFloat(), random.nextFloat()));
        }
        List<PointF> scaled = new ArrayList<>();
        for (PointF site : sites) {
            scaled.add(new PointF(site.x * width, site.y * height));
        }
        cells.clear();
        for (int i = 0; i < count; i++) {
            List<PointF> polygon = new ArrayList<>();
            polygon.add(new PointF(0, 0));
            polygon.add(new PointF(width, 0));
            polygon.add(new PointF(width, height));
            polygon.add(new PointF(0, height));
            for (int j = 0; j < count && polygon.size() > 2; j++) {
                if (j != i) {
                    polygon = clip(polygon, scaled.get(i), scaled.get(j));
                }
            }
            Path path = new Path();
            for (int k = 0; k < polygon.size(); k++) {
                if (k == 0) {
                    path.moveTo(polygon.get(k).x, polygon.get(k).y);
                } else {
                    path.lineTo(polygon.get(k).x, polygon.get(k).y);
                }
            }
            path.close();
            cells.add(path);
        }
    }

    /**
     * The part of the polygon at least as near to a as to b.
     */
    private static List<PointF> clip(List<PointF> polygon, PointF a, PointF b) {
        List<PointF> out = new ArrayList<>();
        float nx = b.x - a.x;
        float ny = b.y - a.y;
        float c = (b.x * b.x + b.y * b.y - a.x * a.x - a.y * a.y) / 2;
        for (int k = 0; k < polygon.size(); k++) {
            PointF p = polygon.get(k);
            PointF q = polygon.get((k + 1) % polygon.size());
            float dp = p.x * nx + p.y * ny - c;
            float dq = q.x * nx + q.y * ny - c;
            if (dp <= 0) {
                out.add(p);
            }
            if ((dp < 0 && dq > 0) || (dp > 0 && dq < 0)) {
                float t = dp / (dp - dq);
                out.add(new PointF(p.x + (q.x - p.x) * t, p.y + (q.y - p.y) * t));
            }
        }
        return out;
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        int index = indexOfChild(child);
        if (index < 0 || index >= cells.size()) {
            return super.drawChild(canvas, child, drawingTime);
        }
        canvas.save();
        canvas.clipPath(cells.get(index));
        boolean more = super.drawChild(canvas, child, drawingTime);
        canvas.restore();
        return more;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (hasBorder()) {
            borderPaint.setColor(borderColor);
            borderPaint.setStrokeWidth(borderWidth);
            for (Path cell : cells) {
                canvas.drawPath(cell, borderPaint);
            }
        }
    }
}
