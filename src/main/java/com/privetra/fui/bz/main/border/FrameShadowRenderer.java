/*
 * Draws a frame's shadow, blurred edges and tiled bitmap border onto a Canvas around a content
 * rectangle, and builds a small corner preview. drawTiledBorder runs a horizontal pass (top, then
 * bottom) and then a vertical pass (right, then left). Each side saves the canvas, clips away
 * overflow and corner wedges with DIFFERENCE paths, draws alternating plain and mirrored tiles
 * through FrameRenderer, then restores. All methods share one static Paint, Path, Matrix and Rect,
 * so two draws in progress at once would overwrite each other's objects.
 */
package com.privetra.fui.bz.main.border;

import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Region;

import com.privetra.common.tool.ImageUtils;
import com.privetra.common.util.ViewUtil;
import com.privetra.fui.border.main.frame.FrameStyle;

public class FrameShadowRenderer {
    
    private static final int SHADOW_COLOR = Color.parseColor("#333333");
    /**
     * Scratch rectangle for drawBlurEdges and drawShadow; each sets it fully before drawing, so
     * its earlier contents never matter.
     */
    private static volatile Rect tempRect = new Rect();
    /**
     * Created on first use by the obtain methods and reset on every later fetch, so each caller
     * starts from a default Paint, an empty Path or an identity Matrix.
     */
    private static volatile Paint sharedPaint;
    private static volatile Path sharedPath;
    private static volatile Matrix sharedMatrix;

    public static void drawBlurEdges(final Canvas canvas,
                                     final Rect contentRect,
                                     final int thickness,
                                     final BlurMaskFilter blurFilter) {
        // Fetching the shared paint resets it, so a shadow layer left by drawShadow does not carry
        // over into these strips.
        final Paint paint = obtainPaint();
        paint.setColor(SHADOW_COLOR);
        paint.setMaskFilter(blurFilter);

        // Strip depth; integer division truncates, so any thickness smaller than
        // FrameStyle.blurDivisor gives zero-height strips.
        final int blurOffset = thickness / FrameStyle.blurDivisor;

        // The first strip sits just above the content and reaches blurOffset past the right edge;
        // the second sits left of the content and reaches blurOffset below the bottom, so only the
        // top and left edges get blur.
        tempRect.set(contentRect.left, contentRect.top - blurOffset,
                contentRect.right + blurOffset, contentRect.top);
        canvas.drawRect(tempRect, paint);

        tempRect.set(contentRect.left - blurOffset, contentRect.top,
                contentRect.left, contentRect.bottom + blurOffset);
        canvas.drawRect(tempRect, paint);
    }

    public static void drawShadow(final Canvas canvas,
                                  final Rect bounds,
                                  final int thickness) {
        final Paint paint = obtainPaint();

        tempRect.set(bounds);
        // Negative insets grow the rect; for example, thickness 48 expands it by 40 px on every
        // side.
        tempRect.inset(-thickness * 5 / 6,
                -thickness * 5 / 6);

        // Both values are computed in int before widening to float, so fractions drop: thickness
        // 48 gives radius 17 and offset 20, while thickness 10 gives 3 and 4.
        final float shadowRadius = thickness * 17 / 48;
        final float offset = thickness * 5 / 12;

        paint.setShadowLayer(shadowRadius, offset, offset, SHADOW_COLOR);
        canvas.drawRect(tempRect, paint);
    }

    public static void drawTiledBorder(final Canvas canvas,
                                       final Bitmap borderBitmap,
                                       final Rect contentRect,
                                       final int thickness) {
        // Skips all drawing, before any width or height is read, when the bitmap fails
        // ImageUtils.isValidBitmap.
        if (!ImageUtils.isValidBitmap(borderBitmap)) {
            return;
        }

        drawHorizontalBorder(canvas, borderBitmap, contentRect, thickness);
        drawVerticalBorder(canvas, borderBitmap, contentRect, thickness);
    }

    private static void drawHorizontalBorder(final Canvas canvas,
                                             final Bitmap borderBitmap,
                                             final Rect contentRect,
                                             final int thickness) {
        final int bitmapWidth = borderBitmap.getWidth();
        final int bitmapHeight = borderBitmap.getHeight();
        // Tiles must cover the width plus a bitmapHeight-deep corner at each end; width 500 with a
        // 100x20 tile gives ceil(540/100) = 6 tiles, 60 px too long, and drawTopSide and
        // drawBottomSide clip off that excess.
        final int tileCount = (int) Math.ceil((float) (contentRect.width() + bitmapHeight * 2) / bitmapWidth);

        drawTopSide(canvas, borderBitmap, contentRect, bitmapWidth, bitmapHeight, tileCount, thickness);
        drawBottomSide(canvas, borderBitmap, contentRect, bitmapWidth, bitmapHeight, tileCount, thickness);
    }

    private static void drawVerticalBorder(final Canvas canvas,
                                           final Bitmap borderBitmap,
                                           final Rect contentRect,
                                           final int thickness) {
        final int bitmapWidth = borderBitmap.getWidth();
        final int bitmapHeight = borderBitmap.getHeight();
        // Rotated tiles still advance by bitmapWidth along the side, so the height plus both
        // corners is divided by the width.
        final int tileCount = (int) Math.ceil((float) (contentRect.height() + bitmapHeight * 2) / bitmapWidth);

        drawRightSide(canvas, borderBitmap, contentRect, bitmapWidth, bitmapHeight, tileCount, thickness);
        drawLeftSide(canvas, borderBitmap, contentRect, bitmapWidth, bitmapHeight, tileCount, thickness);
    }

    // 绘制右侧
    private static void drawRightSide(final Canvas canvas,
                                      final Bitmap borderBitmap,
                                      final Rect contentRect,
                                      final int bitmapWidth,
                                      final int bitmapHeight,
                                      final int tileCount,
                                      final int thickness) {
        canvas.save();
        
        final Matrix matrix = obtainMatrix();
        // Length by which the tiled strip overshoots past the bottom corner; it becomes the depth
        // of the band clipRightCorners cuts.
        final int tiledRightBorder = tileCount * bitmapWidth - (contentRect.height() + bitmapHeight * 2);

        // Cuts a triangle above the diagonal at the top-right corner, and at the bottom everything
        // below the diagonal down through the overshoot. Because the top and bottom strips were
        // drawn first and fill the corners, this side overdraws only its half, giving 45-degree
        // mitres.
        clipRightCorners(canvas, contentRect, tiledRightBorder, bitmapHeight);

        final int baseY = contentRect.top - bitmapHeight;
        final int baseX = contentRect.right + bitmapHeight;

        for (int i = 1; i <= tileCount; i++) {
            matrix.reset();
            // Rotating 90 degrees puts the tile at x -height..0, y 0..width, so this translation
            // fills slot i-1. Even tiles are mirrored first, which moves them to y -width..0, so
            // they translate by i widths to fill the same slot flipped, and each seam meets its
            // mirror image.
            if ((i % 2) == 1) {
                matrix.postRotate(90f);
                matrix.postTranslate(baseX, (i - 1) * bitmapWidth + baseY);
            } else {
                matrix.setScale(-1f, 1f);
                matrix.postRotate(90f);
                matrix.postTranslate(baseX, i * bitmapWidth + baseY);
            }
            FrameRenderer.drawBitmapMatrix(canvas, borderBitmap, matrix, thickness);
        }

        canvas.restore();
    }

    // 绘制左侧
    private static void drawLeftSide(final Canvas canvas,
                                     final Bitmap borderBitmap,
                                     final Rect contentRect,
                                     final int bitmapWidth,
                                     final int bitmapHeight,
                                     final int tileCount,
                                     final int thickness) {
        canvas.save();

        // Same overshoot as on the right; clipLeftCorners mirrors clipRightCorners across the left
        // edge.
        final int tiledLeftBorder = tileCount * bitmapWidth - (contentRect.height() + bitmapHeight * 2);

        clipLeftCorners(canvas, contentRect, tiledLeftBorder, bitmapHeight);

        final int baseX = contentRect.left - bitmapHeight;
        // A -90 degree rotation puts odd tiles at y -width..0, hence the extra bitmapWidth, so the
        // first tile starts at top - bitmapHeight. Mirrored even tiles land at y 0..width, so they
        // use i-2 to reach the same slot as i-1.
        final int baseY = contentRect.top + bitmapWidth - bitmapHeight;
        final Matrix matrix = obtainMatrix();

        for (int i = 1; i <= tileCount; i++) {
            matrix.reset();
            if (i % 2 == 1) {
                matrix.postRotate(-90f);
                matrix.postTranslate(baseX, (i - 1) * bitmapWidth + baseY);
            } else {
                matrix.setScale(-1f, 1f);
                matrix.postRotate(-90f);
                matrix.postTranslate(baseX, (i - 2) * bitmapWidth + baseY);
            }

            FrameRenderer.drawBitmapMatrix(canvas, borderBitmap, matrix, thickness);
        }

        canvas.restore();
    }

    // 绘制底部
    private static void drawBottomSide(final Canvas canvas,
                                       final Bitmap borderBitmap,
                                       final Rect contentRect,
                                       final int bitmapWidth,
                                       final int bitmapHeight,
                                       final int tileCount,
                                       final int thickness) {
        canvas.save();

        final int adjustedWidth = contentRect.width();
        final int doubleHeight = bitmapHeight * 2;
        final int baseX = contentRect.left - bitmapHeight;
        // Equals contentRect.bottom + bitmapHeight because the vertical flip puts tiles at y
        // -height..0. After translation they span bottom..bottom+height, with the bitmap's first
        // row on the outer edge, as on the top side.
        final int baseY = contentRect.top - bitmapHeight + contentRect.height() + doubleHeight;

        final int excessWidth = tileCount * bitmapWidth - (adjustedWidth + doubleHeight);
        // The strip runs from left - bitmapHeight to right + bitmapHeight + excessWidth; this
        // removes that excess past the right corner.
        clipRightEdge(canvas, contentRect, excessWidth, bitmapHeight);

        final Matrix matrix = obtainMatrix();

        for (int i = 1; i <= tileCount; i++) {
            matrix.reset();
            if (i % 2 == 1) {
                matrix.setScale(1f, -1f);
                matrix.postTranslate((i - 1) * bitmapWidth + baseX, baseY);
            } else {
                matrix.setScale(-1f, -1f);
                matrix.postTranslate(bitmapWidth * i + baseX, baseY);
            }

            FrameRenderer.drawBitmapMatrix(canvas, borderBitmap, matrix, thickness);
        }

        canvas.restore();
    }

    // 绘制顶部
    private static void drawTopSide(final Canvas canvas,
                                    final Bitmap borderBitmap,
                                    final Rect contentRect,
                                    final int bitmapWidth,
                                    final int bitmapHeight,
                                    final int tileCount,
                                    final int thickness) {
        canvas.save();

        final int excessWidth = tileCount * bitmapWidth - (contentRect.width() + bitmapHeight * 2);
        final int baseX = contentRect.left - bitmapHeight;
        final int baseY = contentRect.top - bitmapHeight;

        clipTopEdge(canvas, contentRect, excessWidth, bitmapHeight);

        final Matrix matrix = obtainMatrix();
        // The mirrored matrix starts at x baseX-width..baseX and is not reset in the loop, because
        // each even tile adds two widths to it. For example, i = 2 spans
        // baseX+width..baseX+2*width and i = 4 spans baseX+3*width..baseX+4*width.
        matrix.setScale(-1f, 1f);
        matrix.postTranslate(baseX, baseY);

        for (int i = 1; i <= tileCount; i++) {
            if (i % 2 == 1) {
                // Odd tiles are drawn unmirrored in slot i-1, so each seam joins a tile to its
                // mirror image.
                FrameRenderer.drawBitmapAt(canvas, borderBitmap, (i - 1) * bitmapWidth + baseX, baseY, thickness);
            } else {
                matrix.postTranslate(bitmapWidth * 2, 0);
                FrameRenderer.drawBitmapMatrix(canvas, borderBitmap, matrix, thickness);
            }
        }

        canvas.restore();
    }

    private static void clipRightEdge(final Canvas canvas,
                                      final Rect contentRect,
                                      final int clipWidth,
                                      final int clipHeight) {
        final Path path = obtainPath();
        // Band bitmapHeight deep along the bottom strip, starting where the corner ends at right +
        // bitmapHeight and running clipWidth further.
        path.addRect(contentRect.right + clipHeight, contentRect.bottom,
                contentRect.right + clipHeight + clipWidth, contentRect.bottom + clipHeight,
                Path.Direction.CCW);
        ViewUtil.clipPathSafe(canvas, path, Region.Op.DIFFERENCE);
    }

    private static void clipTopEdge(final Canvas canvas,
                                    final Rect contentRect,
                                    final int clipWidth,
                                    final int clipHeight) {
        final Path path = obtainPath();
        path.addRect(contentRect.right + clipHeight, contentRect.top - clipHeight,
                contentRect.right + clipHeight + clipWidth, contentRect.top,
                Path.Direction.CCW);
        ViewUtil.clipPathSafe(canvas, path, Region.Op.DIFFERENCE);
    }

    /**
     * Here clipHeight carries the overshoot length and clipWidth the corner depth, which swaps
     * their roles in clipRightEdge and clipTopEdge.
     */
    private static void clipRightCorners(final Canvas canvas,
                                         final Rect contentRect,
                                         final int clipHeight,
                                         final int clipWidth) {
        final Path path = obtainPath();

        path.moveTo(contentRect.right, contentRect.bottom);
        path.lineTo(contentRect.right + clipWidth, contentRect.bottom + clipWidth);
        path.lineTo(contentRect.right + clipWidth, contentRect.bottom + clipWidth + clipHeight);
        path.lineTo(contentRect.right, contentRect.bottom + clipWidth + clipHeight);
        path.close();

        path.moveTo(contentRect.right, contentRect.top);
        path.lineTo(contentRect.right, contentRect.top - clipWidth);
        path.lineTo(contentRect.right + clipWidth, contentRect.top - clipWidth);
        path.close();

        ViewUtil.clipPathSafe(canvas, path, Region.Op.DIFFERENCE);
    }

    private static void clipLeftCorners(final Canvas canvas,
                                        final Rect contentRect,
                                        final int clipHeight,
                                        final int clipWidth) {
        final Path path = obtainPath();

        path.moveTo(contentRect.left, contentRect.bottom);
        path.lineTo(contentRect.left - clipWidth, contentRect.bottom + clipWidth);
        path.lineTo(contentRect.left - clipWidth, contentRect.bottom + clipWidth + clipHeight);
        path.lineTo(contentRect.left, contentRect.bottom + clipWidth + clipHeight);
        path.close();

        path.moveTo(contentRect.left, contentRect.top);
        path.lineTo(contentRect.left, contentRect.top - clipWidth);
        path.lineTo(contentRect.left - clipWidth, contentRect.top - clipWidth);
        path.close();

        ViewUtil.clipPathSafe(canvas, path, Region.Op.DIFFERENCE);
    }

    private static Matrix obtainMatrix() {
        if (sharedMatrix == null) {
            sharedMatrix = new Matrix();
        } else {
            sharedMatrix.reset();
        }
        return sharedMatrix;
    }

    private static Path obtainPath() {
        if (sharedPath == null) {
            sharedPath = new Path();
        } else {
            sharedPath.reset();
        }
        return sharedPath;
    }

    private static Paint obtainPaint() {
        if (sharedPaint == null) {
            sharedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        } else {
            sharedPaint.reset();
        }
        return sharedPaint;
    }

    public static Bitmap renderCornerPreview(final Bitmap sourceBitmap) {
        // Scale that makes the source 40 px tall, the strip width in the 100x160 preview; for
        // example, a 200-px-tall bitmap gets 0.2.
        final float scaleValue = 40f / sourceBitmap.getHeight();

        final Bitmap previewBitmap = Bitmap.createBitmap(100, 160, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(previewBitmap);

        final Path clipPath = obtainPath();
        clipPath.moveTo(30f, 0f);
        clipPath.lineTo(70f, 0f);
        clipPath.lineTo(70f, 30f);
        clipPath.lineTo(30f, 30f);
        clipPath.close();

        // No save/restore is used on this local canvas, so this clip stays in force and the later
        // triangle clip adds to it.
        ViewUtil.clipPathSafe(canvas, clipPath, Region.Op.DIFFERENCE);

        Matrix drawMatrix = obtainMatrix();
        drawMatrix.postScale(scaleValue, scaleValue);
        // Rotating -90 degrees puts the scaled tile at x 0..40, y -scaledWidth..0; translating by
        // (30, 160) makes a vertical strip at x 30..70 rising from the bottom edge, cut off above
        // y 30 by the square clip.
        drawMatrix.postRotate(-90f);
        drawMatrix.postTranslate(30f, 160f);
        FrameRenderer.drawBitmapMatrixDefault(canvas, sourceBitmap, drawMatrix);

        clipPath.reset();
        clipPath.moveTo(30f, 30f);
        clipPath.lineTo(30f, 70f);
        clipPath.lineTo(70f, 70f);
        clipPath.close();

        // Excludes the lower-left half of the 30..70 corner square, which the vertical strip
        // already fills, so the horizontal strip drawn next at y 30..70 meets it on a diagonal.
        ViewUtil.clipPathSafe(canvas, clipPath, Region.Op.DIFFERENCE);

        drawMatrix.reset();
        drawMatrix.postScale(scaleValue, scaleValue);
        drawMatrix.postTranslate(30f, 30f);
        FrameRenderer.drawBitmapMatrixDefault(canvas, sourceBitmap, drawMatrix);

        return previewBitmap;
    }
}
