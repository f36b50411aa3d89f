package com.privetra.fui.biz.process;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A seek bar over a double range whose filled part runs from the start point (0, or the range's
 * end nearer to it) to the thumb, so negative and positive values fill to either side.
 */
public class StartPointSeekBar extends View {

    public interface OnSeekBarChangeListener {
        void onProgressChanged(StartPointSeekBar bar, double progress);

        /** Asked when a touch starts; false refuses the whole gesture. */
        boolean onSeekAllowed(StartPointSeekBar bar);

        void onSeekStop(StartPointSeekBar bar);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float thumbRadius;
    private double min = 0;
    private double max = 1;
    private double progress;
    private boolean seeking;
    private OnSeekBarChangeListener listener;

    public StartPointSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        thumbRadius = 8 * getResources().getDisplayMetrics().density;
    }

    public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
        this.listener = listener;
    }

    public void setRange(double min, double max) {
        this.min = Math.min(min, max);
        this.max = Math.max(min, max);
        setProgress(progress);
    }

    public double getProgress() {
        return progress;
    }

    public void setProgress(double value) {
        progress = Math.max(min, Math.min(max, value));
        invalidate();
    }

    private double startPoint() {
        return Math.max(min, Math.min(max, 0));
    }

    private float toX(double value) {
        float w = getWidth() - 2 * thumbRadius;
        return thumbRadius + (float) ((value - min) / (max - min == 0 ? 1 : max - min)) * w;
    }

    double valueAt(float x) {
        float w = Math.max(1f, getWidth() - 2 * thumbRadius);
        double f = Math.max(0, Math.min(1, (x - thumbRadius) / w));
        return min + f * (max - min);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cy = getHeight() / 2f;
        paint.setStrokeWidth(thumbRadius / 2);
        paint.setColor(Color.LTGRAY);
        canvas.drawLine(thumbRadius, cy, getWidth() - thumbRadius, cy, paint);
        paint.setColor(Color.DKGRAY);
        canvas.drawLine(toX(startPoint()), cy, toX(progress), cy, paint);
        canvas.drawCircle(toX(progress), cy, thumbRadius, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                seeking = listener == null || listener.onSeekAllowed(this);
                if (!seeking) return false;
                getParent().requestDisallowInterceptTouchEvent(true);
                // Fall through: the thumb jumps to the touch.
            case MotionEvent.ACTION_MOVE:
                if (!seeking) return false;
                setProgress(valueAt(event.getX()));
                if (listener != null) listener.onProgressChanged(this, progress);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (seeking && listener != null) listener.onSeekStop(this);
                seeking = false;
                return true;
            default:
                return true;
        }
    }
}
