package com.privetra.fui.utils.image;

import android.graphics.Path;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

import com.privetra.common.image.GeometryUtils;
import com.privetra.common.util.DisplayUtil;

/**
 * An annular sector (ring segment) bounded by an outer radius and an inner radius (halfRadius).
 * Its middle always points straight up, at -90 degrees.
 */
public class ArcRegion implements Parcelable {

    /**
     * Field initializers also run for the Parcel constructor, so these dp limits are recomputed,
     * not parceled.
     */
    private final int minSpan = DisplayUtil.dpToPx(45);
    private final int minInner = DisplayUtil.dpToPx(40);
    private RectF outerBounds = new RectF();
    private RectF innerBounds = new RectF();
    public float centerX, centerY, startAngle, sweepAngle, radius, halfRadius;

    public ArcRegion(RectF bound) {
        float arcRatio = bound.width() / bound.height();
        // Reduces to width / 1.65. Half the width over the radius is then always 0.825, so a new
        // arc sweeps about -111.2 degrees. A 330 x 200 bound gives radius 200.
        radius = bound.height() * arcRatio / 1.65f;
        sweepAngle = -2 * (float) Math.toDegrees(Math.asin(Math.min(1, (bound.width() / 2) / radius)));
        updateStartAngle();
        halfRadius = radius / 2;
        // center the arc on the bound area
        centerX = bound.centerX();
        // Puts the outer circle's top at the bound top plus (height - radius) / 2. For height 200
        // and radius 200, that is the bound top.
        centerY = bound.top + (bound.height() - radius) / 2 + radius;
        updateRects();
    }

    /**
     * Read order must match writeToParcel exactly.
     */
    protected ArcRegion(Parcel in) {
        centerX = in.readFloat();
        centerY = in.readFloat();
        startAngle = in.readFloat();
        sweepAngle = in.readFloat();
        radius = in.readFloat();
        halfRadius = in.readFloat();
        outerBounds = in.readParcelable(RectF.class.getClassLoader());
        innerBounds = in.readParcelable(RectF.class.getClassLoader());
    }

    public int computeDeltaY(RectF container) {
        // keep arc in its bound area, offsetY needed
        return Math.round(centerY - container.top - radius);
    }

    public RectF computePathBounds(Path cachePath) {
        RectF result = new RectF();
        appendArcToPath(cachePath).computeBounds(result, true);
        return result;
    }

    public RectF computeOffsetBounds(Path cachePath) {
        RectF result = computePathBounds(cachePath);
        int deltaY = computeDeltaY(result);
        result.set(result.left, result.top + deltaY, result.right, result.bottom);
        return result;
    }

    private void updateStartAngle() {
        // Keeps the arc symmetric about -90 for a negative sweep. A sweep of -111.2 gives a start
        // of -34.4, ending at -145.6.
        startAngle = -(180 - Math.abs(sweepAngle)) / 2;
    }

    private void updateRects() {
        outerBounds.set(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
        innerBounds.set(centerX - halfRadius, centerY - halfRadius, centerX + halfRadius, centerY + halfRadius);
    }

    public void shrinkInner(float offsetY) {
        // Limits are checked before the step is applied, so one large offset can still pass them.
        // A negative offset grows the inner radius; a positive one shrinks it.
        if ((radius - halfRadius) < minSpan && offsetY < 0) {
            // stop moving too close to the outer radius
            offsetY = 0;
        }

        if (halfRadius < minInner && offsetY > 0) {
            // stop moving too close to the inner radius
            offsetY = 0;
        }

        halfRadius -= offsetY;
        updateRects();
    }

    public void resizeOuter(float offsetY) {
        if ((radius - halfRadius) < minSpan && offsetY > 0) {
            // stop moving too close to the inner radius
            offsetY = 0;
        }

        // A positive offset shrinks the outer radius; growing is never limited.
        radius -= offsetY;
        updateRects();
    }

    public void moveCenter(float offsetX, float offsetY) {
        centerX += offsetX;
        centerY += offsetY;
        outerBounds.offset(offsetX, offsetY);
        innerBounds.offset(offsetX, offsetY);
    }

    public void rotateFromTopTouch(float touchX, float touchY, float offsetX, float offsetY) {
        // Past -45 the sweep exceeds 90 degrees, so vertical drag picks the direction; otherwise
        // horizontal drag does. Clockwise widens the arc.
        boolean clockwise = startAngle > -45 ? offsetY > 0 : offsetX > 0;
        // keep the sweep between 30 and 160 degrees
        if (!clockwise && Math.abs(sweepAngle) <= 30) {
            offsetX = 0;
        }
        if (clockwise && Math.abs(sweepAngle) >= 160) {
            offsetX = 0;
            offsetY = 0;
        }
        float touchStartX = touchX - offsetX;
        float touchStartY = touchY - offsetY;
        double angle = GeometryUtils.angleBetween(centerX, centerY, touchStartX, touchStartY, touchX, touchY);
        angle = canRotate() ? angle : 0;
        rotateBy(clockwise ? -angle : angle);
    }

    public void rotateFromBottomTouch(float touchX, float touchY, float offsetX, float offsetY) {
        boolean clockwise = startAngle + sweepAngle < -135 ? offsetY > 0 : offsetX > 0;
        if (clockwise && Math.abs(sweepAngle) <= 30) {
            offsetX = 0;
        }
        if (!clockwise && Math.abs(sweepAngle) >= 160) {
            offsetX = 0;
            offsetY = 0;
        }
        float touchStartX = touchX - offsetX;
        float touchStartY = touchY - offsetY;
        double angle = GeometryUtils.angleBetween(centerX, centerY, touchStartX, touchStartY, touchX, touchY);
        angle = canRotate() ? angle : 0;
        // Here clockwise narrows the arc, the reverse of a top-handle drag.
        rotateBy(clockwise ? angle : -angle);
    }

    public void extendArc(float offsetY) {
        if (offsetY < 0 && Math.abs(sweepAngle) >= 160) {
            offsetY = 0;
        }
        if (offsetY > 0 && Math.abs(sweepAngle) <= 30) {
            offsetY = 0;
        }
        if (offsetY < 0 && halfRadius <= minInner) {
            offsetY = 0;
        }
        // Radius and centerY move by the same offset, so both circle tops stay fixed. With radius
        // 200, an offset of 10 narrows the sweep by 8 degrees.
        sweepAngle += (offsetY / radius) * 160;
        radius += offsetY;
        halfRadius += offsetY;
        updateStartAngle();
        centerY += offsetY;
        updateRects();
    }

    private void rotateBy(double angle) {
        // Doubling works because updateStartAngle re-centers the arc, so each end moves by the
        // angle.
        sweepAngle += 2 * angle;
        updateStartAngle();
    }

    public Path buildPath() {
        Path result = appendArcToPath(null);
        RectF computed = computeOffsetBounds(new Path());
        // Moves the shape so its bounds start at the origin.
        result.offset(-computed.left, -computed.top);
        return result;
    }

    public Path appendArcToPath(Path cachePath) {
        // A passed path is not reset, so the arc is appended after its existing content.
        Path path = cachePath == null ? new Path() : cachePath;
        path.arcTo(outerBounds, startAngle, sweepAngle);
        // Runs back along the inner circle so the closed outline is the ring segment.
        path.arcTo(innerBounds, startAngle + sweepAngle, -sweepAngle);
        path.close();
        return path;
    }

    public static final Parcelable.Creator<ArcRegion> CREATOR = new Creator<ArcRegion>() {
        @Override
        public ArcRegion createFromParcel(Parcel source) {
            return new ArcRegion(source);
        }

        @Override
        public ArcRegion[] newArray(int size) {
            return new ArcRegion[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(centerX);
        dest.writeFloat(centerY);
        dest.writeFloat(startAngle);
        dest.writeFloat(sweepAngle);
        dest.writeFloat(radius);
        dest.writeFloat(halfRadius);
        dest.writeParcelable(outerBounds, flags);
        dest.writeParcelable(innerBounds, flags);
    }

    private boolean canRotate() {
        return true;
    }
}
