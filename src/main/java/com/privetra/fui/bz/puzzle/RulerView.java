package com.privetra.fui.bz.puzzle;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A horizontal ruler of whole steps from minScale to maxScale. The value sits under the centre
 * mark; a drag scrolls the ruler, reporting each step through onChanging and the final value
 * through onResult.
 */
public class RulerView extends View {

    public interface ResultListener {
        void onChanging(String value);

        void onResult(String value);
    }

    private float minScale = 0;
    private float maxScale = 100;
    private float value;
    private float stepWidth;
    private float lastX;
    private ResultListener listener;
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RulerView(Context context) {
        this(context, null);
    }

    public RulerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        stepWidth = 8 * density;
        linePaint.setColor(Color.GRAY);
        linePaint.setStrokeWidth(density);
        markPaint.setColor(Color.RED);
        markPaint.setStrokeWidth(2 * density);
        textPaint.setColor(Color.DKGRAY);
        textPaint.setTextSize(11 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setMinScale(float minScale) {
        this.minScale = minScale;
        setValue(value);
    }

    public void setMaxScale(float maxScale) {
        this.maxScale = maxScale;
        setValue(value);
    }

    public void setValue(float value) {
        this.value = Math.max(minScale, Math.min(maxScale, value));
        invalidate();
    }

    public float getValue() {
        return value;
    }

    public void setOnChooseResultListener(ResultListener listener) {
        this.listener = listener;
    }

    private String valueText() {
        return String.valueOf(Math.round(value));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                return true;
            case MotionEvent.ACTION_MOVE: {
                int before = Math.round(value);
                // moving the ruler left brings larger values under the centre
                setValue(value + (lastX - event.getX()) / stepWidth);
                lastX = event.getX();
                if (listener != null && Math.round(value) != before) {
                    listener.onChanging(valueText());
                }
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setValue(Math.round(value));
                if (listener != null) {
                    listener.onResult(valueText());
                }
                return true;
            default:
                return true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerX = getWidth() / 2f;
        float height = getHeight();
        for (int step = (int) Math.ceil(minScale); step <= maxScale; step++) {
            float x = centerX + (step - value) * stepWidth;
            if (x < 0 || x > getWidth()) continue;
            float lineHeight = step % 10 == 0 ? height / 2f : height / 4f;
            canvas.drawLine(x, 0, x, lineHeight, linePaint);
            if (step % 10 == 0) {
                canvas.drawText(String.valueOf(step), x, height - textPaint.descent(), textPaint);
            }
        }
        canvas.drawLine(centerX, 0, centerX, height * 0.6f, markPaint);
    }
}
