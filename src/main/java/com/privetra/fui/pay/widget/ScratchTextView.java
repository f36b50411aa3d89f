package com.privetra.fui.pay.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A coupon text under a grey cover that the finger scratches away; reset puts the cover back.
 */
public class ScratchTextView extends AppCompatTextView {
    private final Path scratched = new Path();
    private final Paint cover = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint eraser = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ScratchTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        cover.setColor(Color.LTGRAY);
        eraser.setStyle(Paint.Style.STROKE);
        eraser.setStrokeWidth(context.getResources().getDisplayMetrics().density * 24);
        eraser.setStrokeCap(Paint.Cap.ROUND);
        eraser.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    public void reset() {
        scratched.reset();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int layer = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
        canvas.drawRect(0, 0, getWidth(), getHeight(), cover);
        canvas.drawPath(scratched, eraser);
        canvas.restoreToCount(layer);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            scratched.moveTo(event.getX(), event.getY());
        } else {
            scratched.lineTo(event.getX(), event.getY());
        }
        invalidate();
        return true;
    }
}
