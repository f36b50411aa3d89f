package com.privetra.w.other;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * A corner tag: a right triangle in the top-right corner with a short text turned along its
 * slanted edge.
 */
public class TriangleLabelView extends View {

    private final Paint trianglePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final Path path = new Path();

    private String secondaryText = "";

    public TriangleLabelView(Context context) {
        this(context, null);
    }

    public TriangleLabelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        trianglePaint.setColor(0xFFE53935);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setFakeBoldText(true);
    }

    public void setSecondaryText(String text) {
        secondaryText = text == null ? "" : text;
        invalidate();
    }

    public void setTriangleBackgroundColor(int color) {
        trianglePaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        int h = getHeight();
        path.reset();
        path.moveTo(0, 0);
        path.lineTo(w, 0);
        path.lineTo(w, h);
        path.close();
        canvas.drawPath(path, trianglePaint);
        if (secondaryText.isEmpty()) {
            return;
        }
        textPaint.setTextSize(Math.min(w, h) / 3f);
        canvas.save();
        // The text runs parallel to the slanted edge, centred in the triangle's upper half.
        canvas.rotate(45, w * 0.62f, h * 0.38f);
        canvas.drawText(secondaryText, w * 0.62f, h * 0.38f + textPaint.getTextSize() / 3f, textPaint);
        canvas.restore();
    }
}
