package com.privetra.common.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewConfiguration;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An ImageView the user can zoom with two fingers (1x to 4x) and pan with one.
 */
public class TouchImageView extends AppCompatImageView {

    private static final float MAX_SCALE = 4f;

    private final Matrix matrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private float scale = 1f;
    private float lastX, lastY;
    // The scale type from the layout, restored when the zoom goes back to 1x.
    private ScaleType restType;
    private float downX, downY;
    // Set once a second finger has touched down during the current gesture.
    private boolean pinched;
    private OnTouchImageViewListener touchListener;
    private OnInflatedListener inflatedListener;
    private final ZoomHelper zoomHelper = new ZoomHelper();

    /**
     * At 1x: a tap, an upward swipe of a quarter of the height or more (remove), or a shorter
     * swipe (cancel). onRelease is for the owner to call when it drops the touch state.
     */
    public interface OnTouchImageViewListener {
        void onRelease();

        void onTap(ImageView imageView);

        void onCancel();

        void onRemove(ImageView imageView);
    }

    public interface OnInflatedListener {
        boolean isLastPath(String path);

        /** Called when an image has been set on the view. */
        void onInflated();
    }

    /**
     * The zoom state of the view: reset() brings it back to 1x with the layout's scale type.
     */
    public class ZoomHelper {
        public void reset() {
            scale = 1f;
            matrix.reset();
            applyMatrix();
        }
    }

    public ZoomHelper getZoomHelper() {
        return zoomHelper;
    }

    public void setOnTouchImageViewListener(OnTouchImageViewListener listener) {
        touchListener = listener;
    }

    public void setOnInflatedListener(OnInflatedListener listener) {
        inflatedListener = listener;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        if (drawable != null && inflatedListener != null) {
            inflatedListener.onInflated();
        }
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float target = Math.max(1f, Math.min(MAX_SCALE, scale * detector.getScaleFactor()));
                float factor = target / scale;
                if (getScaleType() != ScaleType.MATRIX) {
                    restType = getScaleType();
                    matrix.set(getImageMatrix());
                    setScaleType(ScaleType.MATRIX);
                }
                scale = target;
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                applyMatrix();
                return true;
            }
        });
    }

    private void applyMatrix() {
        if (scale <= 1f && restType != null) {
            setScaleType(restType);
            restType = null;
        } else if (getScaleType() == ScaleType.MATRIX) {
            setImageMatrix(matrix);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = downX = event.getX();
                lastY = downY = event.getY();
                pinched = false;
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                pinched = true;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!scaleDetector.isInProgress() && scale > 1f) {
                    matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    applyMatrix();
                }
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                if (scale <= 1f && touchListener != null && !scaleDetector.isInProgress() && !pinched) {
                    onGestureEnd(event.getX() - downX, event.getY() - downY);
                }
                break;
            default:
                break;
        }
        return true;
    }

    private void onGestureEnd(float dx, float dy) {
        int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        if (Math.abs(dx) < slop && Math.abs(dy) < slop) {
            touchListener.onTap(this);
        } else if (-dy >= getHeight() / 4f && -dy > Math.abs(dx)) {
            touchListener.onRemove(this);
        } else {
            touchListener.onCancel();
        }
    }
}
