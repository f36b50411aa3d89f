package com.privetra.blur.blurview.blur;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;

import com.privetra.blur.blurview.util.BlurHelper;

/**
 * A frosted bar: while started, before each frame it draws the part of the target view that lies
 * under the blur view into a small bitmap (1 / blurScale), blurs it and shows it stretched over
 * the blur view.
 */
public class QQBlurView extends View {

    private View blurView = this;

    private View targetView;

    private int blurRadius = 8;

    private float blurScale = 4f;

    private int eraseColor = 0;

    private Bitmap blurred;

    private Bitmap capture;

    private Canvas captureCanvas;

    private boolean started;

    private boolean capturing;

    private final Rect dst = new Rect();

    private final ViewTreeObserver.OnPreDrawListener preDrawListener = () -> {
        if (started && !capturing) {
            updateBlur();
        }
        return true;
    };

    public QQBlurView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBlurView(View view) {
        blurView = view;
    }

    public void setTargetView(View view) {
        targetView = view;
    }

    public void setBlurRadius(int radius) {
        blurRadius = radius;
    }

    public void setBlurScale(float scale) {
        blurScale = scale < 1f ? 1f : scale;
    }

    public void setEraseColor(int color) {
        eraseColor = color;
    }

    /**
     * Makes the capture bitmap for the blur view's present size; a view not laid out yet gets it
     * on the first frame.
     */
    public void prepareBlur() {
        if (blurView == null || blurView.getWidth() == 0 || blurView.getHeight() == 0) {
            return;
        }
        int w = Math.max(1, (int) (blurView.getWidth() / blurScale));
        int h = Math.max(1, (int) (blurView.getHeight() / blurScale));
        if (capture == null || capture.getWidth() != w || capture.getHeight() != h) {
            capture = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            captureCanvas = new Canvas(capture);
        }
    }

    public void startBlur() {
        if (started || targetView == null) {
            return;
        }
        started = true;
        targetView.getViewTreeObserver().addOnPreDrawListener(preDrawListener);
    }

    public void stopBlur() {
        if (!started) {
            return;
        }
        started = false;
        if (targetView != null) {
            targetView.getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
        }
    }

    /** Drops the bitmaps; the view shows nothing until the next blur. */
    public void resetBlur() {
        blurred = null;
        capture = null;
        captureCanvas = null;
        invalidate();
    }

    private void updateBlur() {
        prepareBlur();
        if (captureCanvas == null || targetView == null) {
            return;
        }
        int[] own = new int[2];
        int[] target = new int[2];
        blurView.getLocationInWindow(own);
        targetView.getLocationInWindow(target);
        capture.eraseColor(eraseColor);
        captureCanvas.save();
        captureCanvas.scale(1f / blurScale, 1f / blurScale);
        captureCanvas.translate(target[0] - own[0], target[1] - own[1]);
        capturing = true;
        try {
            targetView.draw(captureCanvas);
        } finally {
            capturing = false;
            captureCanvas.restore();
        }
        blurred = BlurHelper.blurRadius(capture, blurRadius);
        blurView.invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (blurred != null && !capturing) {
            dst.set(0, 0, getWidth(), getHeight());
            canvas.drawBitmap(blurred, null, dst, null);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        stopBlur();
        super.onDetachedFromWindow();
    }
}
