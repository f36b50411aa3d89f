/*
 * Draws a page-curl effect over the current image's frame rectangle. A touch inside the rectangle
 * picks the nearest corner, and the fold follows the finger. Each draw recomputes the fold
 * geometry from the touch point and that corner, then paints the flat photo outside the lifted
 * corner, a fold band, shadows along both curled edges, the mirrored back of the page and a final
 * fold shadow, in that order. Per-image settings live in an ItemStore keyed by id: switchToParam
 * selects the current id, and getParamAt creates missing items by copying the one selected before.
 * Nothing is drawn and touches are ignored unless the current item's frame reports isType32.
 */
package com.privetra.fui.editor.main;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Region;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;

import com.privetra.common.image.GeometryUtils;
import com.privetra.common.util.ActivityUtils;
import com.privetra.common.util.ViewUtil;
import com.privetra.fui.border.main.frame.FrameStyle;
import com.privetra.fui.bz.main.border.FrameRenderer;
import com.privetra.track.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PageCurlView extends View {

    /**
     * Finger position the curl follows; computeCurve rebuilds every other point from it and the
     * corner on each draw.
     */
    private PointF touchPoint;
    /**
     * foldStart, foldControl and foldEnd define the quadratic curve near the corner's horizontal
     * edge, and edgeBottom, edgeControl and edgeEnd the one near its vertical edge; bottomCurve
     * and rightCurve are the midpoints of those curves.
     */
    private PointF foldStart;
    private PointF foldControl;
    private PointF bottomCurve;
    private PointF foldEnd;
    private PointF edgeBottom;
    private PointF edgeControl;
    private PointF rightCurve;
    private PointF edgeEnd;
    /**
     * Pixel coordinates of the frame corner being lifted, chosen by updateCorner on each
     * ACTION_DOWN inside the frame.
     */
    private int cornerX;
    private int cornerY;
    private boolean dragging;
    /**
     * True for the bottom-left and top-right corners; it decides on which side of an edge each
     * gradient band is laid.
     */
    private boolean leftCorner;
    /**
     * Fifty times the frame diagonal, set in computeCurve, so gradient bands overrun the frame
     * after rotation; a 300 by 400 frame gives 25000.
     */
    private float shadowLength;
    /**
     * Outline of the lifted corner, rebuilt in drawPhoto and reused as a clip by the later steps
     * of the same draw.
     */
    private Path clipPath;
    /**
     * Scratch path shared by the drawing steps; each step resets it before building its own
     * outline.
     */
    private Path shadowPath;
    private float foldAngle;
    /**
     * A single drawable shared by all shadow steps; each step sets its own colors, orientation and
     * bounds before drawing.
     */
    private GradientDrawable gradient;
    private ColorMatrixColorFilter colorFilter;
    private int previousImageId;
    private int imageId;
    private ItemStore paramStore;
    /**
     * Latest Uri recorded per image id; getParamAt sets it on the item at every lookup.
     */
    private final Map<Integer, Uri> imageUris;

    /**
     * initCurlPage is not called here. Every point, path and the gradient stay null until it runs, so
     * it must run before the first touch or draw.
     */
    public PageCurlView(Context context, AttributeSet attributeSet, int n) {
        super(context, attributeSet, n);
        imageUris = new HashMap<>();
        paramStore = new ItemStore(getContext());
        cornerX = 0;
        cornerY = 0;
    }

    public PageCurlView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    protected void initCurlPage() {
        initPoints();
        clipPath = new Path();
        shadowPath = new Path();
        (gradient = new GradientDrawable()).setGradientType(0);
        // This filter is applied only in drawBackPhoto, to the reversed side of the page.
        colorFilter = new ColorMatrixColorFilter(new ColorMatrix(new float[]{0.955f, 0.0f, 0.0f, 0.0f, 80.0f, 0.0f, 0.955f, 0.0f, 0.0f, 80.0f, 0.0f, 0.0f, 0.955f, 0.0f, 80.0f, 0.0f, 0.0f, 0.0f, 0.2f, 0.0f}));
        // Keeping the point just off the initial corner (0, 0) keeps computeCurve's divisions by
        // cornerX - x and cornerY - y nonzero.
        touchPoint.x = 0.01f;
        touchPoint.y = 0.01f;
        resetIfDragging();
    }

    /** The curl draws and follows touches once initCurlPage has built its paths. */
    protected boolean isCurlEnabled() {
        return clipPath != null;
    }

    private void initPoints() {
        touchPoint = new PointF();
        foldStart = new PointF();
        foldControl = new PointF();
        bottomCurve = new PointF();
        foldEnd = new PointF();
        edgeBottom = new PointF();
        edgeControl = new PointF();
        rightCurve = new PointF();
        edgeEnd = new PointF();
    }

    /**
     * Picks the frame corner nearest to (x, y) by comparing it with the frame's center; a point
     * exactly on a center line goes to the left or top. For a frame from (0,0) to (100,200), a
     * touch at (30,150) gives cornerX 0 and cornerY 200, the bottom-left corner, so leftCorner
     * becomes true.
     */
    private void updateCorner(float x, float y) {
        ImageItem p = getParam();
        if (x <= p.selectFrameRect().width() / 2.0f + p.selectFrameRect().left) {
            cornerX = p.selectFrameRect().left;
        } else {
            cornerX = p.selectFrameRect().right;
        }
        if (y <= p.selectFrameRect().height() / 2.0f + p.selectFrameRect().top) {
            cornerY = p.selectFrameRect().top;
        } else {
            cornerY = p.selectFrameRect().bottom;
        }
        if ((cornerX == p.selectFrameRect().left && cornerY == p.selectFrameRect().bottom) || (cornerX == p.selectFrameRect().right && cornerY == p.selectFrameRect().top)) {
            leftCorner = true;
        } else {
            leftCorner = false;
        }
    }

    @Override
    public Parcelable onSaveInstanceState() {
        return super.onSaveInstanceState();
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        super.onRestoreInstanceState(state);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        ImageItem p = getParam();
        // Matches drawPage, which draws nothing for the same frames.
        if (isFrameInvalid(p.frame)) {
            return super.onTouchEvent(event);
        }
        float x = event.getX();
        float y = event.getY();
        // The frame rectangle has integer edges, so the touch coordinates are rounded before the
        // test.
        if (p.selectFrameRect().contains(Math.round(x), Math.round(y))) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                updateCorner(x, y);
                // postInvalidate only schedules a redraw, so the touch point set on the next line
                // is in place by the time onDraw runs.
                postInvalidate();
                updateTouch(event);
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                updateTouch(event);
                postInvalidate();
            }
            dragging = true;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                setAnimating(true);
                break;
            case MotionEvent.ACTION_UP:
                setAnimating(false);
                break;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    private boolean isFrameInvalid(FrameStyle style) {
        return style == null || !style.isType32();
    }

    private boolean updateTouch(MotionEvent event) {
        touchPoint.x = event.getX();
        touchPoint.y = event.getY();
        return true;
    }

    /**
     * Starts from M, the midpoint of the touch point and corner C. foldControl is where the
     * perpendicular bisector of touch–C crosses the horizontal line through C, and edgeControl is
     * where it crosses the vertical line through C; each start point lies half its control's
     * distance to C further out. Example: C (100,200) and touch (60,160) give M (80,180),
     * foldControl (60,200), foldStart (40,200), edgeControl (100,160) and edgeBottom (100,140).
     * The touch point must differ from C in both x and y, or the divisions give infinity or NaN.
     */
    private boolean computeCurve() {
        ImageItem p = getParam();
        shadowLength = (float) Math.hypot(p.selectFrameRect().width(), p.selectFrameRect().height()) * 50.0f;
        float x = (touchPoint.x + cornerX) / 2;
        float y = (touchPoint.y + cornerY) / 2;
        foldControl.x = x - (cornerY - y) * (cornerY - y) / (cornerX - x);
        foldControl.y = cornerY;

        foldStart.x = foldControl.x - (cornerX - foldControl.x) / 2;
        foldStart.y = cornerY;

        edgeControl.y = y - (cornerX - x) * (cornerX - x) / (cornerY - y);
        edgeControl.x = cornerX;

        edgeBottom.x = cornerX;
        edgeBottom.y = edgeControl.y - (cornerY - edgeControl.y) / 2;

        // foldEnd and edgeEnd are where the lines from the touch point to each control point cross
        // the chord foldStart–edgeBottom.
        foldEnd = GeometryUtils.lineIntersection(touchPoint, foldControl, foldStart, edgeBottom);
        edgeEnd = GeometryUtils.lineIntersection(touchPoint, edgeControl, foldStart, edgeBottom);

        // (P0 + 2P1 + P2) / 4 is the t = 0.5 point of a quadratic Bézier, so this is the midpoint
        // of each curved edge.
        bottomCurve.x = (foldStart.x + 2 * foldControl.x + foldEnd.x) / 4;
        bottomCurve.y = (foldStart.y + 2 * foldControl.y + foldEnd.y) / 4;

        rightCurve.x = (edgeBottom.x + 2 * edgeControl.x + edgeEnd.x) / 4;
        rightCurve.y = (edgeBottom.y + 2 * edgeControl.y + edgeEnd.y) / 4;

        // drawFold and drawFoldShadow rotate the canvas about foldStart by this angle, in degrees,
        // before laying their bands.
        foldAngle = (float) Math.toDegrees(Math.atan2((foldControl.x - cornerX), (edgeControl.y - cornerY)));

        return true;
    }

    /**
     * Paints the flat photo everywhere in the frame except the lifted corner, whose outline runs
     * along the bottom curve to the touch point, back along the side curve and closes at the
     * corner.
     */
    private void drawPhoto(Canvas canvas, Bitmap bitmap) {
        ImageItem p = getParam();
        clipPath.reset();
        clipPath.moveTo(foldStart.x, foldStart.y);
        clipPath.quadTo(foldControl.x, foldControl.y, foldEnd.x, foldEnd.y);
        clipPath.lineTo(touchPoint.x, touchPoint.y);
        clipPath.lineTo(edgeEnd.x, edgeEnd.y);
        clipPath.quadTo(edgeControl.x, edgeControl.y, edgeBottom.x, edgeBottom.y);
        clipPath.lineTo(cornerX, cornerY);
        clipPath.close();
        // This clip is set before save, so it stays in force after the restore below for the
        // remaining steps of the draw.
        clipToFrameRect(canvas);
        canvas.save();
        ViewUtil.clipPathSafe(canvas, clipPath, Region.Op.XOR);

        if (bitmap != null && !bitmap.isRecycled()) {
            // Maps bitmap pixels onto the frame: a bitmap 200 wide in a frame 100 wide at left 50
            // gives sx 2, so pixel 200 lands at (200 + 100) / 2 = 150, the frame's right edge.
            Matrix matrix = FrameRenderer.obtainMatrix();
            float sx = (float) bitmap.getWidth() / p.selectFrameRect().width();
            float sy = (float) bitmap.getHeight() / p.selectFrameRect().height();
            matrix.postTranslate(p.selectFrameRect().left * sx, p.selectFrameRect().top * sy);
            matrix.postScale(1.0f / sx, 1.0f / sy);
            FrameRenderer.drawBitmapMatrixDefault(canvas, bitmap, matrix);
        } else
            Logger.log("SampleApp", "error");

        canvas.restore();
    }

    /**
     * Draws a fading band beside foldStart, clipped to the lifted corner and to the polygon
     * through foldStart, both curve midpoints, edgeBottom and the corner. The band is a quarter of
     * the touch-to-corner distance wide, so a 40 px drag gives 10 px; it lies right of foldStart
     * when leftCorner is true and left of it otherwise.
     */
    private void drawFold(Canvas canvas) {
        shadowPath.reset();
        shadowPath.moveTo(foldStart.x, foldStart.y);
        shadowPath.lineTo(bottomCurve.x, bottomCurve.y);
        shadowPath.lineTo(rightCurve.x, rightCurve.y);
        shadowPath.lineTo(edgeBottom.x, edgeBottom.y);
        shadowPath.lineTo(cornerX, cornerY);
        shadowPath.close();

        float distance = (float) Math.hypot(touchPoint.x - cornerX, touchPoint.y - cornerY);

        int left;
        int right;
        GradientDrawable.Orientation orientation;
        if (leftCorner) {
            left = (int) foldStart.x;
            right = (int) (foldStart.x + distance / 4);
            orientation = GradientDrawable.Orientation.LEFT_RIGHT;
        } else {
            left = (int) (foldStart.x - distance / 4);
            right = (int) foldStart.x;
            orientation = GradientDrawable.Orientation.RIGHT_LEFT;
        }
        // Opaque grey fading to the same grey with zero alpha.
        gradient.setColors(new int[]{0xff777777, 0x777777});
        gradient.setOrientation(orientation);

        canvas.save();
        canvas.clipPath(clipPath);
        ViewUtil.clipPathSafe(canvas, shadowPath, Region.Op.INTERSECT);
        canvas.rotate(foldAngle, foldStart.x, foldStart.y);
        gradient.setBounds(left,
                (int) foldStart.y,
                right,
                (int) (shadowLength + foldStart.y));
        gradient.draw(canvas);
        canvas.restore();
    }

    private void clipToFrameRect(Canvas canvas) {
        ViewUtil.clipRectSafe(canvas, getParam().selectFrameRect(), Region.Op.INTERSECT);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawPage(canvas, getParam(), 1);
    }

    /**
     * Every step relies on computeCurve having run earlier in the same call. drawBackPhoto must
     * stay directly before drawFoldShadow, because the canvas save in the first is restored in the
     * second.
     */
    protected void drawPage(Canvas canvas, ImageItem p, int scaleType) {
        if ( isFrameInvalid(p.frame) )
            return;

        computeCurve();

        drawPhoto(canvas, p.getBitmap());
        drawFold(canvas);

        // The item's frameHeight is used as the width of the edge shadows.
        drawCurveShadow(canvas, p.frameHeight);

        drawBackPhoto(canvas, p.getBitmap());

        drawFoldShadow(canvas);
    }

    /**
     * Draws two soft shadows outside the lifted corner, one along the edge from the touch point to
     * foldControl and one along the edge to edgeControl. Both use a far tip (x, y) about 1.414 ×
     * shadowWidth from the touch point, so each is clipped to the quadrilateral of tip, touch
     * point, control point and start point, outside clipPath and inside the frame.
     */
    private void drawCurveShadow(Canvas canvas, int shadowWidth) {
        ImageItem p = getParam();
        double degree = (leftCorner) ?
                (Math.PI / 4 - Math.atan2(foldControl.y - touchPoint.y, touchPoint.x - foldControl.x)) :
                Math.PI / 4 - Math.atan2(touchPoint.y - foldControl.y, touchPoint.x - foldControl.x);
        double d1 = 1.414 * shadowWidth * Math.cos(degree);
        double d2 = 1.414 * shadowWidth * Math.sin(degree);
        float x = (float) (touchPoint.x + d1);
        float y = (float) ((leftCorner ? (touchPoint.y + d2) : (touchPoint.y - d2)));
        shadowPath.reset();
        shadowPath.moveTo(x, y);
        shadowPath.lineTo(touchPoint.x, touchPoint.y);
        shadowPath.lineTo(foldControl.x, foldControl.y);
        shadowPath.lineTo(foldStart.x, foldStart.y);
        shadowPath.close();
        canvas.save();
        ViewUtil.clipPathSafe(canvas, clipPath, Region.Op.XOR);
        ViewUtil.clipPathSafe(canvas, shadowPath, Region.Op.INTERSECT);
        clipToFrameRect(canvas);

        // Half-transparent dark grey fading to fully transparent.
        int[] colors = new int[] { 0x80333333, 0x00333333 };
        GradientDrawable.Orientation orientation;
        int left;
        int right;

        // The extra pixel on the edge side makes the band overlap the curl edge, so no gap shows
        // after rotation.
        if (leftCorner) {
            left = (int) (foldControl.x - 1);
            right = (int) foldControl.x + shadowWidth;
            orientation = GradientDrawable.Orientation.LEFT_RIGHT;
        } else {
            left = (int) (foldControl.x - shadowWidth);
            right = (int) foldControl.x + 1;
            orientation = GradientDrawable.Orientation.RIGHT_LEFT;
        }


        gradient.setColors(colors);
        gradient.setOrientation(orientation);
        // Rotates about foldControl so the band's long side follows the line from the touch point
        // to foldControl.
        canvas.rotate((float) Math.toDegrees(Math.atan2(touchPoint.x - foldControl.x, foldControl.y - touchPoint.y)), foldControl.x, foldControl.y);
        gradient.setBounds(left,
                (int) (foldControl.y - shadowLength),
                right,
                (int) foldControl.y);
        gradient.draw(canvas);
        canvas.restore();

        shadowPath.reset();
        shadowPath.moveTo(x, y);
        shadowPath.lineTo(touchPoint.x, touchPoint.y);
        shadowPath.lineTo(edgeControl.x, edgeControl.y);
        shadowPath.lineTo(edgeBottom.x, edgeBottom.y);
        shadowPath.close();
        canvas.save();
        ViewUtil.clipPathSafe(canvas, clipPath, Region.Op.XOR);
        ViewUtil.clipPathSafe(canvas, shadowPath, Region.Op.INTERSECT);
        clipToFrameRect(canvas);

        int top;
        int bottom;
        if (leftCorner) {
            top = (int) (edgeControl.y - 1);
            bottom = (int) (edgeControl.y + shadowWidth);
            orientation = GradientDrawable.Orientation.TOP_BOTTOM;
        } else {
            top = (int) (edgeControl.y - shadowWidth);
            bottom = (int) (edgeControl.y + 1);
            orientation = GradientDrawable.Orientation.BOTTOM_TOP;
        }

        canvas.rotate((float) Math.toDegrees(Math.atan2(edgeControl.y - touchPoint.y, edgeControl.x - touchPoint.x)), edgeControl.x, edgeControl.y);

        // degree holds a vertical offset here, not an angle. With edgeControl.x it gives a length,
        // and when that length exceeds shadowLength the band is moved left by it.
        if (edgeControl.y < p.selectFrameRect().top) {
            degree = edgeControl.y - p.selectFrameRect().bottom;
        } else {
            degree = edgeControl.y;
        }

        int distance = (int) Math.hypot(edgeControl.x, degree);
        if (distance > shadowLength) {
            gradient.setBounds((int) (edgeControl.x - shadowWidth) - distance, top, (int) (edgeControl.x + shadowLength) - distance, bottom);
        } else {
            gradient.setBounds((int) (edgeControl.x - shadowLength), top, (int) edgeControl.x, bottom);
        }

        gradient.setOrientation(orientation);
        gradient.draw(canvas);
        canvas.restore();
    }

    /**
     * Draws the reversed back of the page inside the flap outlined by the two curve midpoints,
     * foldEnd, the touch point and edgeEnd. The cos and sin values form a unit vector from
     * foldControl's horizontal offset and edgeControl's vertical offset relative to the corner.
     */
    private void drawBackPhoto(Canvas canvas, Bitmap bitmap) {
        ImageItem p = getParam();
        shadowPath.reset();
        shadowPath.moveTo(rightCurve.x, rightCurve.y);
        shadowPath.lineTo(bottomCurve.x, bottomCurve.y);
        shadowPath.lineTo(foldEnd.x, foldEnd.y);
        shadowPath.lineTo(touchPoint.x, touchPoint.y);
        shadowPath.lineTo(edgeEnd.x, edgeEnd.y);
        shadowPath.close();
        Paint paint = FrameRenderer.obtainPaint();
        // The matching restore happens in drawFoldShadow.
        canvas.save();
        canvas.clipPath(clipPath);
        ViewUtil.clipPathSafe(canvas, shadowPath, Region.Op.INTERSECT);
        float hypotenuse = (float) Math.hypot((cornerX - foldControl.x), (edgeControl.y - cornerY));

        float cosRotationAngle = (cornerX - foldControl.x) / hypotenuse;
        float sinRotationAngle = (edgeControl.y - cornerY) / hypotenuse;

        // Without a usable bitmap there is no back side to draw. The save above is still restored in drawFoldShadow.
        if (bitmap == null || bitmap.isRecycled())
            return;
        float scaleX = (float) bitmap.getWidth() / p.selectFrameRect().width();
        float scaleY = (float) bitmap.getHeight() / p.selectFrameRect().height();
        // Reflection of the photo across the fold line.
        float[] mirrorValues = new float[9];
        // For θ the angle of that unit vector, entries 0, 1, 3 and 4 become cos 2θ, sin 2θ, sin 2θ
        // and −cos 2θ.
        mirrorValues[0] = 1 - sinRotationAngle * 2 * sinRotationAngle;
        mirrorValues[1] = 2 * sinRotationAngle * cosRotationAngle;
        mirrorValues[3] = mirrorValues[1];
        mirrorValues[4] = 1 - 2 * cosRotationAngle * cosRotationAngle;
        mirrorValues[2] = p.selectFrameRect().left * scaleX;
        mirrorValues[5] = p.selectFrameRect().top * scaleY;
        mirrorValues[6] = 0.0F;
        mirrorValues[7] = 0.0F;
        mirrorValues[8] = 1.0F;

        Matrix matrix = FrameRenderer.obtainMatrix();
        matrix.setValues(mirrorValues);
        // Translating by foldControl in bitmap units before and after makes the reflection pivot
        // on foldControl; the final scale turns bitmap pixels into view pixels, as in drawPhoto.
        matrix.preTranslate(-(foldControl.x - p.selectFrameRect().left) * scaleX, -(foldControl.y - p.selectFrameRect().top) * scaleY);
        matrix.postTranslate((foldControl.x - p.selectFrameRect().left) * scaleX, (foldControl.y - p.selectFrameRect().top) * scaleY);
        matrix.postScale(1.0f / scaleX, 1.0f / scaleY);

        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        // colorFilter is used only here, so the back is drawn in a different tone from the front.
        paint.setColorFilter(colorFilter);
        FrameRenderer.drawBitmapMatrixPaint(canvas, bitmap, matrix, paint);
    }

    /**
     * Runs inside the clip that drawBackPhoto saved, so this shadow shows only on the flap, and
     * the restore below also undoes this rotation. The band is as wide as the distance from the
     * touch point to the line through the two curve midpoints.
     */
    private void drawFoldShadow(Canvas canvas) {
        canvas.rotate(foldAngle, foldStart.x, foldStart.y);
        int shadowEdge = (int) GeometryUtils.distanceToLine(new PointF(rightCurve.x, rightCurve.y), new PointF(bottomCurve.x, bottomCurve.y), new PointF(touchPoint.x, touchPoint.y));
        int top;
        int left;
        int right;
        GradientDrawable.Orientation orientation;

        // Offset of the band from foldStart, taken as the smaller half-gap between a start point
        // and its control; in the computeCurve example both |50 − 60| and |150 − 160| give 10.
        float distance = Math.min(
                Math.abs((foldStart.x + foldControl.x) / 2 - foldControl.x),
                Math.abs((edgeBottom.y + edgeControl.y) / 2 - edgeControl.y)
        );


        if (leftCorner) {
            right = (int) (foldStart.x + distance + 1);
            left = right - shadowEdge;
            orientation = GradientDrawable.Orientation.LEFT_RIGHT;
        } else {
            left = (int) (foldStart.x - distance - 1);
            right = left + shadowEdge;
            orientation = GradientDrawable.Orientation.RIGHT_LEFT;
        }
        top = (int) foldStart.y;
        // Transparent grey deepening to mostly opaque grey across the band.
        gradient.setColors(new int[]{0x555555, 0xb0555555});
        gradient.setOrientation(orientation);
        gradient.setBounds(left, top, right,
                (int) (foldStart.y + shadowLength));
        gradient.draw(canvas);
        canvas.restore();
    }

    /**
     * Returns true only when a drag was in progress and has now been undone.
     */
    protected boolean resetIfDragging() {
        if (dragging) {
            resetTouch();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Parks the touch point 0.09 px up and left of the corner, which draws an almost flat page
     * while keeping computeCurve's divisors nonzero.
     */
    private void resetTouch() {
        touchPoint.x = cornerX - 0.09f;
        touchPoint.y = cornerY - 0.09f;
        dragging = false;
        postInvalidate();
    }

    /**
     * Refuses to start animating when the current frame is decorated, returning false; stopping
     * always goes ahead and returns true.
     */
    public boolean setAnimating(boolean animating) {
        ImageItem p = getParam();
        if (animating && p.frame != null && p.frame.isDecorated())
            return false;
        ActivityUtils.setActive(this, animating);
        return true;
    }

    protected boolean containsPoint(float x, float y) {
        return false;
    }

    protected synchronized boolean switchToParam(int id, Uri uri) {
        // Kept so getParamAt can copy the previous image's item for a new id. Returns true
        // when the id has no item yet.
        previousImageId = imageId;
        imageId = id;
        // The Uri is recorded even when an item already exists for this id.
        imageUris.put(id, uri);
        return paramStore.items.get(id) == null;
    }

    /**
     * Returns the store's own array, not a copy, so changes made through it change the store.
     */
    protected synchronized SparseArray<ImageItem> getParams() {
        return paramStore.items;
    }

    /**
     * Collects each item's own id field in ascending key order, rather than the SparseArray keys.
     */
    public List<Integer> getIds() {
        List<Integer> list = new ArrayList<>();
        for (int i = 0; i < paramStore.items.size(); i++) {
            list.add(paramStore.items.valueAt(i).id);
        }
        return list;
    }

    public int getImageId() {
        return imageId;
    }

    /**
     * get(0) looks up key 0, not the first entry, so the new item is built from whatever item is
     * stored under id 0.
     */
    protected synchronized ImageItem prepareParam(final int id, final Uri uri) {
        return (paramStore.items.size() < 1 ? null : new ImageItem(id, paramStore.items.get(0)).setImageUri(uri));
    }

    protected synchronized boolean hasParam(int id) {
        return paramStore.items.get(id) != null;
    }

    protected ImageItem getParam() {
        return getParamAt(imageId);
    }

    /**
     * An id with no item gets a copy of the previousImageId item, stored for later lookups; after
     * switchToParam(7, uri) from id 3, the first lookup of 7 copies item 3. Each call sets the Uri
     * recorded for the id, which is null if none was recorded.
     */
    protected ImageItem getParamAt(int i) {
        ImageItem item = paramStore.items.get(i);

        if (item == null) {
            ImageItem src = paramStore.items.get(previousImageId);
            item = new ImageItem(src, i);
            paramStore.items.put(i, item);
        }
        return item.setImageUri(imageUris.get(i));
    }
}
