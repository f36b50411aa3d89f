// Stand-in for the VectorMaster fork's drawable (com.sdsmdg.harjot.vectormaster.joey), which no registry
// serves: builds the frame path of a Vector scaled into the drawable's bounds.
package com.sdsmdg.harjot.vectormaster.joey;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import androidx.core.graphics.PathParser;

public class VectorPathDrawable extends Drawable {

    private final Vector vector;
    private final Path source = new Path();
    private final Path scaled = new Path();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public VectorPathDrawable(Vector vector) {
        this.vector = vector;
        if (vector.pathData != null) {
            for (String data : vector.pathData) {
                source.addPath(PathParser.createPathFromPathData(data));
            }
        }
    }

    public Vector getVector() {
        return vector;
    }

    /** The frame path scaled into the bounds, keeping the aspect ratio, centred. */
    public Path getFullPath() {
        return scaled;
    }

    /** Width over height of the viewport. */
    public float getRatio() {
        return vector.viewportHeight == 0 ? 1f : vector.viewportWidth / vector.viewportHeight;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        float vw = vector.viewportWidth > 0 ? vector.viewportWidth : 1;
        float vh = vector.viewportHeight > 0 ? vector.viewportHeight : 1;
        Matrix matrix = new Matrix();
        matrix.setRectToRect(new RectF(0, 0, vw, vh), new RectF(bounds), Matrix.ScaleToFit.CENTER);
        scaled.reset();
        source.transform(matrix, scaled);
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawPath(scaled, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
