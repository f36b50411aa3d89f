/*
 * Keeps a list of CropOverlay items in step with the image matrix and turns touch gestures into
 * overlay edits. Every zoom, pan or changed layout copies the view's unrotated matrix or the pan
 * into each overlay and recomputes its crop rect. CropParent forwards raw touches to handleTouch.
 * On down it picks an overlay, one finger drags it, and two fingers rotate and scale the first
 * overlay. On release the overlay animates back while zoomToFit and keepInBounds frame it.
 * setCropImageActivity must be called before the first touch, because handleTouch asks the
 * activity whether saving is in progress.
 */
package com.privetra.fui.crop;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.privetra.common.image.GeometryUtils;

import java.util.ArrayList;

// Image view that draws crop overlays on top of the image and routes touches to them.
public class CropImageView extends CropImageLoader {

    /**
     * Margins from the RelativeLayout params, refreshed on every layout pass and passed to
     * getTouchHandle for hit testing.
     */
    private Rect layoutMargins = new Rect();

    ArrayList<CropOverlay> items = new ArrayList<>();

    /**
     * 1 means no overlay is grabbed; otherwise it holds the handle code returned by
     * getTouchHandle.
     */
    private int mode = 1;

    /**
     * Last pointer position, advanced after every move so each delta covers one event.
     */
    private float downX, downY;

    /**
     * Position of the initial down, kept for the whole drag.
     */
    private float startX, startY;

    CropOverlay selected;

    /**
     * Previous two-finger samples; null means the next sample only sets a baseline.
     */
    private PointF prevVector, prevPoint1, prevPoint2;

    private PointF vector = new PointF();

    /**
     * Id of the pointer that started a drag; moves reported for other pointers are ignored.
     */
    private int pointerId;

    private CropImageActivity activity;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);


    }

    public void setCropImageActivity(CropImageActivity activity) {
        this.activity = activity;
    }


    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();
        if (params != null) {
            layoutMargins.set(params.leftMargin, params.topMargin, params.rightMargin, params.bottomMargin);
        }
        // Overlay matrices are reset only when the bounds changed; margins above are taken on
        // every pass.
        if (!changed) {
            return;
        }

        if (displayedBitmap.getBitmap() == null) {
            // We don't have an image to render.
            return;
        }

        for (CropOverlay item : items) {
            // Matrix.set copies the values, so later postTranslate calls on the overlay leave the
            // view's own matrix alone.
            item.imageMatrix.set(getUnrotatedMatrix());
            item.updateCropRect();
            if (item.isEnabled()) {
                zoomToFit(item);
            }
        }
    }

    @Override
    protected void zoomTo(float oldScale, float x, float y) {
        super.zoomTo(oldScale, x, y);
        for (CropOverlay item : items) {
            item.imageMatrix.set(getUnrotatedMatrix());
            item.updateCropRect();
        }
    }

    @Override
    protected void postTranslate(float panByX, float panByY) {
        super.postTranslate(panByX, panByY);

        if (this.items != null) {
            if (this.items.size() == 1) {
                CropOverlay item = items.get(0);
                item.imageMatrix.postTranslate(panByX, panByY);
                item.updateCropRect();
            } else {
                for (CropOverlay item : items) {
                    item.imageMatrix.postTranslate(panByX, panByY);
                    item.updateCropRect();
                }
            }
        }
    }

    public boolean handleTouch(MotionEvent event) {
        // Returning false lets CropParent drop the gesture while saving or when there are no
        // overlays.
        if (activity.isSaving() || items == null || items.isEmpty()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                mode = 1;
                for (CropOverlay item : items) {
                    int touch = item.getTouchHandle(event.getX(), event.getY(), layoutMargins.left,
                            layoutMargins.top, layoutMargins.right, layoutMargins.bottom);
                    // The first overlay whose handle is hit wins; later overlays are not tested.
                    if (touch != 1) {
                        mode = touch;
                        selected = item;
                        item.setAnimating(false);
                        downX = (event.getX());
                        downY = (event.getY());
                        startX = (event.getX());
                        startY = (event.getY());
                        pointerId = event.getPointerId(event.getActionIndex());
                        // Handle 32 puts the overlay in touch mode 2; any other hit puts it in
                        // mode 3.
                        item.setTouchMode(mode == 32 ? 2 : 3);
                        break;
                    }
                }
                // Both bars are passed true when the touch missed every overlay.
                activity.hideRatioBar(mode == 1);
                activity.hideShapeBar(mode == 1);
            }
            break;
            case MotionEvent.ACTION_MOVE:
                int count = event.getPointerCount();
                if (count == 2) {
                    rotate(event);
                    scale(event);
                } else if (count == 1 && selected != null && event.getPointerId(event.getActionIndex()) == pointerId) {
                    // onTouch gets the down point, the current point and the move since the
                    // previous event: a down at (100, 100) followed by moves to (110, 105) and
                    // (112, 105) gives deltas (10, 5) and then (2, 0).
                    selected.onTouch(mode, startX, startY, event.getX(), event.getY(), event.getX() - downX, event.getY() - downY);
                    downX = (event.getX());
                    downY = (event.getY());
                }
                if (getScale() == 1) {
                    center();
                }
                break;
            // A second finger grabs the first overlay in mode 3, wherever it lands.
            case MotionEvent.ACTION_POINTER_2_DOWN: {
                CropOverlay item = items.get(0);
                selected = item;
                selected.setAnimating(false);
                selected.setTouchMode(3);
                break;
            }
            case MotionEvent.ACTION_UP:
                if (touchEventListener != null) {
                    touchEventListener.onTouchEventUp();
                }
                // falls through
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_POINTER_2_UP:
                // On any lift the grabbed overlay animates back, is framed by zoomToFit and leaves
                // touch mode; the gesture baselines are then cleared so the next pinch starts
                // fresh.
                if (selected != null) {
                    selected.setAnimating(true);
                    zoomToFit(selected);
                    selected.setTouchMode(1);
                }
                selected = null;
                center();
                prevVector = null;
                prevPoint1 = prevPoint2 = null;
                break;
        }
        return true;
    }

    private void rotate(MotionEvent event) {
        if (items == null || items.isEmpty()) {
            return;
        }

        CropOverlay item = items.get(0);
        // Only shape 3 rotates. The angle in degrees is handed to rotatePolygon.
        if (item.getShape() != 3) {
            return;
        }
        // Vector from pointer 0 to pointer 1; how far it turns between events gives the rotation.
        vector.set(event.getX(1) - event.getX(0), event.getY(1) - event.getY(0));
        if (prevVector == null) {
            prevVector = new PointF();
            prevVector.set(vector);
            return;
        }
        float angle = angleBetween(prevVector, vector);
        // The baseline advances even when the angle is dropped, so one bad sample does not carry
        // over.
        prevVector.set(vector);

        // Coincident pointers give a zero-length vector, making the sine 0/0 and the angle NaN.
        if (Float.isNaN(angle)) {
            return;
        }

        item.rotatePolygon(angle);
    }

    private void scale(MotionEvent event) {
        if (items == null || items.isEmpty()) {
            return;
        }

        CropOverlay x = items.get(0);

        PointF point2 = new PointF(event.getX(1), event.getY(1));
        PointF point1 = new PointF(event.getX(0), event.getY(0));

        if (prevPoint1 == null || prevPoint2 == null) {
            prevPoint1 = new PointF();
            prevPoint2 = new PointF();
            prevPoint1.set(point1);
            prevPoint2.set(point2);
            return;
        }

        // Ratio of the finger spread now to the previous sample: a spread of 200 px growing to 220
        // px gives 1.1.
        float factor = GeometryUtils.distance(point1, point2) / GeometryUtils.distance(prevPoint1, prevPoint2);

        prevPoint1.set(point1);
        prevPoint2.set(point2);

        // A previous spread of zero divides to infinity, and that sample is skipped.
        if (Float.isInfinite(factor)) {
            return;
        }

        if (x.getShape() == 3) {
            x.scalePoints(factor, x.getBaseRadius());
        } else {
            x.scaleCropFrame(factor);
        }
    }


    /**
     * The cross product over the product of the lengths is the sine of the signed turn, so asin
     * gives degrees between -90 and 90. For example, (1, 0) to (1, 1) gives 1 / (1 × 1.414) =
     * 0.707, which is 45 degrees.
     */
    private float angleBetween(PointF v1, PointF v2) {
        float length1 = (float) Math.sqrt(v1.x * v1.x + v1.y * v1.y);
        float length2 = (float) Math.sqrt(v2.x * v2.x + v2.y * v2.y);
        double sine = (double) (v1.x * v2.y - v2.x * v1.y) / ((double) length1 * length2);
        if (Math.abs(sine) >= 1) {
            // A sine of magnitude 1 or more counts as no rotation.
            return 0;
        }
        return (float) Math.toDegrees(Math.asin(sine));
    }

    // Pans the image so the crop rectangle moves back inside the view bounds.
    private void keepInBounds(CropOverlay item) {
        Rect cropRect = item.cropRect;

        // Positive shifts when the rect sticks out left or top, negative when it sticks out right
        // or bottom; left and top win when both sides overflow, e.g. a left edge at -20 with
        // getLeft() 0 gives deltaX 20.
        int deltaX = Math.max(0, getLeft() - cropRect.left);
        int deltaXRight = Math.min(0, getRight() - cropRect.right);

        int deltaY = Math.max(0, getTop() - cropRect.top);
        int deltaYBottom = Math.min(0, getBottom() - cropRect.bottom);

        if (deltaX == 0) {
            deltaX = deltaXRight;
        }
        if (deltaY == 0) {
            deltaY = deltaYBottom;
        }
        if (deltaX != 0 || deltaY != 0) {
            panBy(deltaX, deltaY);
        }
    }

    // Zooms so the crop rectangle takes about 60% of the view, never below scale 1.
    private void zoomToFit(CropOverlay item) {
        Rect cropRect = item.cropRect;
        float rectWidth = cropRect.width();
        float rectHeight = cropRect.height();
        float oldScale = getScale();

        // A 1000 × 800 view with a 300 × 400 rect gives 2.0 and 1.2, so at old scale 1 newScale is
        // 1.2.
        float scaleX = getWidth() / rectWidth * 0.6f;
        float scaleY = getHeight() / rectHeight * 0.6f;
        float newScale = Math.max(1.0f, Math.min(scaleX, scaleY) * oldScale);

        // It zooms only when the scale would change by more than 10% of the new value: 1.0 to 1.2
        // is about 17%, so it animates over 300 ms.
        if (Math.abs(newScale - oldScale) / newScale > 0.1) {
            float[] mapped = new float[]{
                    item.cropFrame.centerX(), item.cropFrame.centerY()
            };
            // The crop frame centre is mapped into view coordinates to serve as the zoom pivot.
            getUnrotatedMatrix().mapPoints(mapped);
            zoomTo(newScale, mapped[0], mapped[1], 300);
        }
        // Bounds are restored even when no zoom happened.
        keepInBounds(item);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        try {
            super.onDraw(canvas);
            if (!items.isEmpty()) {
                if (items.size() == 1) {
                    items.get(0).drawOverlay(canvas);
                } else {
                    for (CropOverlay item : items) {
                        item.drawOverlay(canvas);
                    }
                }
            }
        } catch (Exception ignored) {
        }
    }

    public void addItem(CropOverlay item) {
        items.add(item);
        // invalidate schedules onDraw so the new overlay is drawn.
        invalidate();
    }
}
