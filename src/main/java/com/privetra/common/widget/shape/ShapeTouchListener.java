package com.privetra.common.widget.shape;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shatters the touched view through a ShapeView when the finger drags farther than the maximum
 * distance from where it went down, or is held for longer than the threshold (ms). The break
 * starts where the finger went down.
 */
public class ShapeTouchListener implements View.OnTouchListener {

    private final ShapeView shape;
    private final int threshold;
    private final int maxDistance;
    private float downX, downY;
    private long downTime;

    private ShapeTouchListener(Builder builder) {
        this.shape = builder.shape;
        this.threshold = builder.threshold;
        this.maxDistance = builder.maxDistance;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                downTime = SystemClock.uptimeMillis();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (Math.hypot(event.getX() - downX, event.getY() - downY) > maxDistance) {
                    shape.shatter(v, downX, downY);
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (SystemClock.uptimeMillis() - downTime >= threshold) {
                    shape.shatter(v, downX, downY);
                }
                return true;
            default:
                return false;
        }
    }

    public static class Builder {
        private final ShapeView shape;
        private int threshold = 5000;
        private int maxDistance = 200;

        public Builder(ShapeView shape) {
            this.shape = shape;
        }

        public Builder setThreshold(int threshold) {
            this.threshold = threshold;
            return this;
        }

        public Builder setMaxDistance(int maxDistance) {
            this.maxDistance = maxDistance;
            return this;
        }

        public ShapeTouchListener build() {
            return new ShapeTouchListener(this);
        }
    }
}
