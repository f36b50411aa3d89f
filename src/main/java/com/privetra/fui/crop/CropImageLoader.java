package com.privetra.fui.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Base of CropImageView: shows a RotatedBitmap fitted to the view (base matrix) and keeps the
 * user's zoom and pan in a supplementary matrix.
 */
public class CropImageLoader extends ImageView {

    /** Told when a touch gesture on the crop view ends. */
    public interface TouchEventListener {
        void onTouchEventUp();
    }

    /** Receives bitmaps the view no longer shows. */
    public interface Releaser {
        void release(Bitmap bitmap);
    }

    private static final float MAX_ZOOM = 3F;

    // Fits the rotated bitmap into the view
    private final Matrix baseMatrix = new Matrix();
    // Zoom and pan of the user
    private final Matrix suppMatrix = new Matrix();
    private final Matrix displayMatrix = new Matrix();
    private final float[] values = new float[9];
    private final Handler handler = new Handler(Looper.getMainLooper());

    final RotatedBitmap displayedBitmap = new RotatedBitmap(null, null);
    TouchEventListener touchEventListener;
    private Releaser releaser;
    private Runnable onLayoutRunnable;

    public CropImageLoader(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
    }

    public void setImageGetter(TouchEventListener listener) {
        touchEventListener = listener;
    }

    public void setReleaser(Releaser releaser) {
        this.releaser = releaser;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        Runnable r = onLayoutRunnable;
        if (r != null) {
            onLayoutRunnable = null;
            r.run();
        }
        if (displayedBitmap.getBitmap() != null) {
            baseMatrix(baseMatrix, true);
            setImageMatrix(getImageViewMatrix());
        }
    }

    /**
     * Shows the source; resetSupp drops zoom and pan. onLoaded runs once the view has a size and the
     * image is set.
     */
    public void load(final RotatedBitmap source, final boolean resetSupp, final Runnable onLoaded) {
        if (getWidth() <= 0) {
            onLayoutRunnable = () -> load(source, resetSupp, onLoaded);
            return;
        }
        if (source != null && source.getBitmap() != null) {
            setImage(source.getBitmap(), source.getRotation());
            baseMatrix(baseMatrix, true);
        } else {
            setImage(null, 0);
            baseMatrix.reset();
        }
        if (resetSupp) {
            suppMatrix.reset();
        }
        setImageMatrix(getImageViewMatrix());
        if (onLoaded != null) {
            onLoaded.run();
        }
    }

    private void setImage(Bitmap bitmap, int rotation) {
        super.setImageBitmap(bitmap);
        Drawable d = getDrawable();
        if (d != null) {
            d.setDither(true);
        }
        Bitmap old = displayedBitmap.getBitmap();
        displayedBitmap.setBitmap(bitmap);
        displayedBitmap.setRotation(rotation);
        if (old != null && old != bitmap && releaser != null) {
            releaser.release(old);
        }
    }

    /** Takes the image off the view; the overlays stay. */
    public void clearImage() {
        setImage(null, 0);
        baseMatrix.reset();
        suppMatrix.reset();
        setImageMatrix(getImageViewMatrix());
    }

    // Scale and centre the rotated bitmap into the view, optionally with the rotation itself
    private void baseMatrix(Matrix matrix, boolean includeRotation) {
        float viewWidth = getWidth();
        float viewHeight = getHeight();
        float w = displayedBitmap.getDisplayWidth();
        float h = displayedBitmap.getDisplayHeight();
        matrix.reset();
        if (w <= 0 || h <= 0) {
            return;
        }
        float scale = Math.min(Math.min(viewWidth / w, MAX_ZOOM), Math.min(viewHeight / h, MAX_ZOOM));
        if (includeRotation) {
            matrix.postConcat(displayedBitmap.getMatrix());
        }
        matrix.postScale(scale, scale);
        matrix.postTranslate((viewWidth - w * scale) / 2F, (viewHeight - h * scale) / 2F);
    }

    /** Maps the rotated image space (where crop rects live) to the screen. */
    public Matrix getUnrotatedMatrix() {
        Matrix unrotated = new Matrix();
        baseMatrix(unrotated, false);
        unrotated.postConcat(suppMatrix);
        return unrotated;
    }

    /** Maps bitmap pixels to the screen. */
    public Matrix getImageViewMatrix() {
        displayMatrix.set(baseMatrix);
        displayMatrix.postConcat(suppMatrix);
        return displayMatrix;
    }

    public Matrix getSuppMatrix() {
        return suppMatrix;
    }

    public int getDisplayRotation() {
        return displayedBitmap.getRotation();
    }

    public float getScale() {
        suppMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    private RectF screenRect() {
        RectF rect = new RectF(0, 0, displayedBitmap.getDisplayWidth(), displayedBitmap.getDisplayHeight());
        getUnrotatedMatrix().mapRect(rect);
        return rect;
    }

    public float getTransX() {
        return screenRect().left;
    }

    public float getTransY() {
        return screenRect().top;
    }

    public float getImageW() {
        return screenRect().width();
    }

    public float getImageH() {
        return screenRect().height();
    }

    public void updateDisplay() {
        setImageMatrix(getImageViewMatrix());
        invalidate();
    }

    public void resetScale() {
        suppMatrix.reset();
        setImageMatrix(getImageViewMatrix());
        center();
    }

    /** Centres the image on any axis where it is smaller than the view, else closes the gaps. */
    protected void center() {
        if (displayedBitmap.getBitmap() == null) {
            return;
        }
        RectF rect = screenRect();
        float deltaX = centerDelta(rect.left, rect.right, getWidth());
        float deltaY = centerDelta(rect.top, rect.bottom, getHeight());
        if (deltaX != 0 || deltaY != 0) {
            postTranslate(deltaX, deltaY);
        }
        setImageMatrix(getImageViewMatrix());
    }

    private static float centerDelta(float start, float end, int size) {
        float length = end - start;
        if (length < size) {
            return (size - length) / 2 - start;
        } else if (start > 0) {
            return -start;
        } else if (end < size) {
            return size - end;
        }
        return 0;
    }

    protected void postTranslate(float dx, float dy) {
        suppMatrix.postTranslate(dx, dy);
    }

    public void panBy(int dx, int dy) {
        postTranslate(dx, dy);
        setImageMatrix(getImageViewMatrix());
    }

    protected void zoomTo(float scale, float centerX, float centerY) {
        scale = Math.min(scale, MAX_ZOOM * 2);
        float deltaScale = scale / getScale();
        suppMatrix.postScale(deltaScale, deltaScale, centerX, centerY);
        setImageMatrix(getImageViewMatrix());
        center();
    }

    protected void zoomTo(final float scale, final float centerX, final float centerY, final float durationMs) {
        final float incrementPerMs = (scale - getScale()) / durationMs;
        final float oldScale = getScale();
        final long startTime = System.currentTimeMillis();
        handler.post(new Runnable() {
            public void run() {
                float currentMs = Math.min(durationMs, System.currentTimeMillis() - startTime);
                zoomTo(oldScale + (incrementPerMs * currentMs), centerX, centerY);
                if (currentMs < durationMs) {
                    handler.post(this);
                }
            }
        });
    }
}
