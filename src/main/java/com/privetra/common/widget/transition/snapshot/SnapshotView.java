package com.privetra.common.widget.transition.snapshot;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import com.privetra.common.image.ViewCapture;
import com.privetra.common.widget.transition.Transitional;

/**
 * A still picture of a source view, taken by start(), drawn over a background colour. As a
 * transition runs it fades out with the progress.
 */
public class SnapshotView extends View implements Transitional {

    private View sourceView;
    private Bitmap snapshot;
    private int bgColor = Color.TRANSPARENT;

    public SnapshotView(Context context) {
        super(context);
    }

    public void setSourceView(View sourceView) {
        this.sourceView = sourceView;
    }

    public void setBgColor(int bgColor) {
        this.bgColor = bgColor;
        invalidate();
    }

    /**
     * Takes the picture, once; a source not laid out yet gives none.
     */
    @Override
    public void start() {
        if ((snapshot == null || snapshot.isRecycled()) && sourceView != null) {
            snapshot = ViewCapture.captureWithScale(sourceView, 1f);
        }
        invalidate();
    }

    @Override
    public void update(long timeCost, float progress) {
        setAlpha(1f - progress);
    }

    @Override
    public void stop(boolean done) {
        if (done && snapshot != null) {
            snapshot.recycle();
            snapshot = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(bgColor);
        if (snapshot != null && !snapshot.isRecycled()) {
            canvas.drawBitmap(snapshot, 0, 0, null);
        }
    }
}
