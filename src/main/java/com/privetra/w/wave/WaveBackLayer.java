package com.privetra.w.wave;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The water under the waves: fills its whole area with the wave layer's two paints, the lower one
 * first, so the body of water continues the colours of the waves above it.
 */
public class WaveBackLayer extends View {

    private Paint abovePaint;

    private Paint blowPaint;

    public WaveBackLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAbovePaint(Paint abovePaint) {
        this.abovePaint = abovePaint;
        invalidate();
    }

    public void setBlowPaint(Paint blowPaint) {
        this.blowPaint = blowPaint;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (blowPaint != null) {
            canvas.drawRect(0, 0, getWidth(), getHeight(), blowPaint);
        }
        if (abovePaint != null) {
            canvas.drawRect(0, 0, getWidth(), getHeight(), abovePaint);
        }
    }
}
