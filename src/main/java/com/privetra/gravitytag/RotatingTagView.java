/*
 * Draws one shared bitmap at each configured tag position and rotates it to follow device tilt.
 * Angles arrive from the TiltTracker singleton through onAngleChanged, are adjusted for landscape
 * and stored in rotation, and invalidate() leads to draw, which translates to each point, rotates
 * and paints the icon hanging below that point. The view registers with the tracker while attached
 * to a window and unregisters when detached; detach additionally stops and releases the tracker
 * and recycles the icon. A touch down inside any tag's icon box notifies the click listener.
 */
package com.privetra.gravitytag;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.privetra.common.image.BitmapUtils;
import com.privetra.common.util.ViewUtil;

/**
 * Rotating Tag using Tilt Tracker
 */
public class RotatingTagView extends View implements AngleListener {

    /**
     * Anchor points for the tags; each icon is centred horizontally on its point and drawn
     * downwards from it.
     */
    protected Point[] tagPositions;

    private Bitmap icon;
    private float rotation;
    /**
     * Passed to the tracker on every getTiltTracker call, and because the tracker keeps damping in
     * a static field the last value set by any view applies to all of them.
     */
    private float damping;
    private OnTagClickListener clickListener;

    private Paint paint;

    /**
     * Attach to activity
     */
    public static RotatingTagView attachTo(Activity activity) {
        // Adds the view to the activity's root content frame, so it overlays the whole layout; the
        // id lets it be found again later.
        final ViewGroup parent = activity.findViewById(android.R.id.content);
        RotatingTagView tagView = new RotatingTagView(activity);
        parent.addView(tagView);
        tagView.setId(R.id.moon_tag_view_id);
        return tagView;
    }

    public void detach(Activity activity) {
        // Tearing down the shared tracker here affects every other listener too; release also
        // clears the singleton, so the next getTiltTracker builds a fresh one.
        if (getTiltTracker() != null) {
            getTiltTracker().removeListener(this);
            getTiltTracker().stop();
            getTiltTracker().release();
        }
        ViewGroup parent = activity.findViewById(android.R.id.content);
        parent.removeView(this);
        // Recycled last, after the view has left the hierarchy and will no longer draw it.
        BitmapUtils.recycleAll(icon);
    }

    public RotatingTagView(Context context) {
        this(context, null);
    }

    public RotatingTagView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RotatingTagView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        if (this.isInEditMode()) {
            return;
        }

        // Bitmap filtering, anti-aliasing and dithering smooth the icon edges when it is drawn at
        // angles that are not multiples of 90 degrees.
        paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);
    }

    /**
     * Calls getInstance first so the singleton exists even after a release cleared it, then
     * applies this view's damping to the shared tracker and returns it.
     */
    private TiltTracker getTiltTracker() {
        TiltTracker.getInstance(getContext().getApplicationContext());
        return TiltTracker.withDamping(damping);
    }

    @Override
    public void draw(Canvas canvas) {
        // Tags are painted after the default drawing so they sit on top of the view's background.
        super.draw(canvas);
        drawTags(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // Only the initial press is tested, so one tap yields at most one click callback; the
        // event is still handed to the default handling afterwards.
        if (e.getAction() == MotionEvent.ACTION_DOWN) {
            if (hitTest(e.getX(), e.getY(), tagPositions)) {
                if (clickListener != null)
                    clickListener.onTagClick(this);
            }
        }
        return super.onTouchEvent(e);
    }

    public void setClickListener(OnTagClickListener clickListener) {
        this.clickListener = clickListener;
    }

    private boolean loadIcon() {
        // Decodes the default drawable only when setIcon has not supplied a bitmap; the result
        // turns false once the bitmap has been recycled, e.g. after detach.
        if (icon == null)
            icon = BitmapFactory.decodeResource(getResources(), R.drawable.chooser_moment_icon_sleep);
        return !icon.isRecycled();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registering on attach and removing on detach keeps the tracker from calling into a view
        // that is no longer on screen.
        if (getTiltTracker() != null) {
            getTiltTracker().addListener(this);
            loadIcon();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (getTiltTracker() != null) {
            getTiltTracker().removeListener(this);
        }
        super.onDetachedFromWindow();
    }

    /**
     * The hit area spans the icon width centred horizontally on each position and its height below it.
     */
    private boolean hitTest(float eventX, float eventY, Point[] positions) {
        for (Point p : positions) {
            // For a 40x30 icon at (100, 200), half is 20, so x in [80, 120] and y in [200, 230]
            // count as a hit; the first matching position ends the scan.
            int half = icon.getWidth() >> 1;
            if (eventX >= p.x - half && eventX <= p.x - half + icon.getWidth()) {
                if (eventY >= p.y && eventY <= p.y + icon.getHeight()) {
                    return true;
                }
            }
        }
        return false;
    }

    protected void drawTags(Canvas canvas) {
        // Nothing is drawn until setTagPositions has supplied at least one point.
        if (tagPositions == null || tagPositions.length < 1) {
            return;
        }

        for (int i = 0; i < tagPositions.length; i++) {
            float x = tagPositions[i].x;
            float y = tagPositions[i].y;
            // Saving and restoring around each tag keeps one tag's translate and rotate from
            // accumulating into the next.
            canvas.save();
            canvas.translate(x, y);
            if (getTiltTracker() != null)
                canvas.rotate(rotation);
            // With the canvas origin at the tag point, x = -width/2 centres the icon and y = 0
            // hangs it below, so the rotation pivots about the icon's top centre.
            canvas.drawBitmap(icon, -(icon.getWidth() >> 1), 0, paint);
            canvas.restore();
        }
    }

    @Override
    public void onAngleChanged(float rotation) {
        // Stores the orientation-corrected angle and schedules a redraw; the angle only reaches
        // the canvas at the next draw.
        this.rotation = adjustForOrientation(getContext(), rotation);
        invalidate();
    }

    /**
     * adjusts for device orientation
     */
    private static float adjustForOrientation(Context context, float rotation) {
        // The remainder keeps the sign of the input, so negative angles stay negative. In
        // landscape, 200 becomes -70 and 100 becomes 10 while negative values pass unchanged; in
        // portrait values are only reduced modulo 360.
        float adjusted = rotation % 360;
        if (!ViewUtil.isPortrait(context)) {
            if (adjusted >= 180) {
                adjusted = adjusted - 270;
            } else if (adjusted >= 0) {
                adjusted = adjusted - 90;
            }
        }
        return adjusted;
    }

    /**
     * The array is kept as given and used both for drawing and hit testing; the setters return
     * this so calls can be chained after attachTo.
     */
    public RotatingTagView setTagPositions(Point... positions) {
        this.tagPositions = positions;
        return this;
    }

    public RotatingTagView setIcon(Bitmap icon) {
        this.icon = icon;
        return this;
    }

    public RotatingTagView setDamping(float damping) {
        this.damping = damping;
        return this;
    }

    public interface OnTagClickListener {

        void onTagClick(View view);
    }
}
