/*
 * Paints a card background in three stacked bands. The top is a panel with rounded upper corners.
 * The middle is a narrow crack strip with indented ends, carrying a dashed line and a centred
 * quote image. The bottom is a writing area with rounded lower corners. onBoundsChange rebuilds
 * the three paths from the bounds and the padding, crack and writing heights, and draw fills them
 * in that order. update either applies a plain key colour or resolves a texture, in which case the
 * shadow colour arrives later from a palette swatch. recycle drops the paints, texture and quote
 * bitmap, so nothing may be drawn after it.
 */
package com.privetra.common.widget.cardview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.privetra.common.palette.PaletteUtils;
import com.privetra.common.palette.Swatch;
import com.privetra.common.tool.ImageUtils;
import com.privetra.common.util.DisplayUtil;
import com.privetra.fui.R;
import com.privetra.fui.bz.bundle.util.ShaderBundle;
import com.privetra.fui.bz.main.border.FrameRenderer;
import com.privetra.fui.bz.pickers.item.ShaderItem;
import com.privetra.fui.utils.UiHelper;

class CardDrawable extends Drawable {

    private Path cardPath = new Path();
    /**
     * Blur radius of the shadow layer; a third of it, in integer division, is also the corner
     * radius of the card and writing-area paths.
     */
    private final int shadowRadius;
    private final int padding;
    private Path shadowPath = new Path();
    private final int crackHeight;
    private Path crackPath = new Path();
    private Bitmap quoteBitmap;
    private Paint fillPaint;
    private Paint shadowPaint;
    private Paint texturePaint;
    private Paint linePaint;
    /**
     * Dash effect taken from UiHelper and applied to linePaint, giving the crack its dashed lines.
     */
    private PathEffect pathEffect = UiHelper.dashEffect;
    private ShaderBundle texture;
    /**
     * Height of the writing area; with padding and crackHeight it fixes how far above the bottom
     * bound the crack starts.
     */
    private final int writeSomethingHeight;

    CardDrawable(Context context, final int padding, final int shadowRadius,
                 final int crackHeight, final int writeSomethingHeight) {
        this.shadowRadius = shadowRadius;
        this.padding = padding;
        this.crackHeight = crackHeight;
        this.writeSomethingHeight = writeSomethingHeight;
        fillPaint = createPaint();
        shadowPaint = createPaint();
        // shadowPaint must exist before this call, because setShadowColor does nothing while it is
        // null.
        setShadowColor(0xFFF8F5EC);
        texturePaint = createPaint();

        linePaint = new Paint();
        linePaint.setColor(Color.GRAY);
        linePaint.setAntiAlias(true);
        linePaint.setPathEffect(pathEffect);
        linePaint.setStyle(Paint.Style.FILL);
        linePaint.setStrokeWidth(DisplayUtil.dpToPx(1));

        quoteBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.frame_card_view_quote);
    }

    private Paint createPaint() {
        Paint paint = new Paint();
        paint.setColor(0xFFF8F5EC);
        paint.setAntiAlias(true);
        return paint;
    }

    ShaderBundle getTexture() {
        return texture;
    }

    /**
     * Resolves the texture from shaderItem, passing the previous one in. With no texture, the
     * shadow and all three paints take plain colours and the drawable repaints at once. With a
     * texture, only the shadow colour changes, and the repaint waits for the palette callback.
     */
    void update(Context context, final int shadowColor, final int key, final ShaderItem shaderItem) {
        texture = ImageUtils.resolveBackgroundItem(context, texture, shaderItem);
        if (texture == null) {
            setShadowColor(shadowColor);
            setPaintColor(key);
            invalidateSelf();
        } else {
            PaletteUtils.generate(texture.getBitmap(), false, swatch -> applySwatchShadow(swatch));
        }
    }

    /**
     * Repaints only when ImageUtils.isReady accepts the swatch, so an unusable palette result
     * leaves the previous shadow colour in place.
     */
    private void applySwatchShadow(final Swatch swatch) {
        if (ImageUtils.isReady(swatch)) {
            setShadowColor(swatch.getTitleColor());
            invalidateSelf();
        }
    }

    void setShadowColor(final int shadowColor) {
        if (null == shadowPaint) {
            return;
        }
        // The mask keeps the RGB bytes and clears every alpha bit but the top one, so the shadow
        // alpha is 0x80 or 0; for example 0xFFF8F5EC becomes 0x80F8F5EC.
        shadowPaint.setShadowLayer(shadowRadius, 0, 0, shadowColor & 0x80ffffff);
    }

    /**
     * Reports the shadow paint's fill colour, which setPaintColor sets to the key; white is
     * returned once recycle has cleared the paint.
     */
    int getColor() {
        if (shadowPaint == null) {
            return Color.WHITE;
        }
        return shadowPaint.getColor();
    }

    private void setPaintColor(final int key) {
        // Clearing the shader lets the crack fill show the key colour again after a texture was
        // used.
        fillPaint.setShader(null);
        fillPaint.setColor(key);
        shadowPaint.setColor(key);
        texturePaint.setColor(key);
    }

    @Override
    public void draw(Canvas canvas) {
        // Each band is filled with shadowPaint first so its shadow layer sits beneath; a texture,
        // if present, is then painted over the same path.
        canvas.drawPath(shadowPath, shadowPaint);
        ShaderBundle shaderBundle = texture;
        if (null != shaderBundle) {
            drawTexturedPath(canvas, shaderBundle, shadowPath);
        }
        canvas.drawPath(cardPath, shadowPaint);
        shaderBundle = texture;
        if (null != shaderBundle) {
            drawTexturedPath(canvas, shaderBundle, cardPath);
            // The crack is drawn next with fillPaint, so it picks up the texture shader as well;
            // setPaintColor removes it once there is no texture.
            fillPaint.setShader(texture);
        }
        drawCrack(canvas);
    }

    private void drawTexturedPath(Canvas canvas, BitmapShader shader, Path path) {
        texturePaint.setShader(shader);
        canvas.drawPath(path, texturePaint);
    }

    private void drawCrack(Canvas canvas) {
        canvas.drawPath(crackPath, fillPaint);
        final int quoteWidth = quoteBitmap.getWidth();
        final int quoteHeight = quoteBitmap.getHeight();
        // The dashed lines stop 80% of crackHeight short of each padded edge, clear of the curved
        // ends, and run along the crack's middle; with crackHeight 20 that is 16 px in from each
        // side and 10 px below the crack top.
        final int penetrated = (int) (crackHeight * 0.8f);
        final Rect rect = getRect();
        final int cardDrawableTop = getCrackTop(rect);
        canvas.drawLine(rect.left + padding + penetrated,
                cardDrawableTop + crackHeight / 2,
                rect.centerX() - quoteWidth,
                cardDrawableTop + crackHeight / 2,
                linePaint);
        // The quote bitmap is centred horizontally at rect.right / 2 and vertically on the crack's
        // middle; the two lines end one quote width either side of the centre.
        FrameRenderer.drawBitmapAtPaint(canvas, quoteBitmap,
                rect.right / 2 - quoteWidth / 2,
                cardDrawableTop + crackHeight / 2 - quoteHeight / 2,
                new Paint());
        canvas.drawLine(rect.centerX() + quoteWidth,
                crackHeight / 2 + cardDrawableTop,
                rect.right - padding - penetrated,
                cardDrawableTop + crackHeight / 2,
                linePaint);
    }

    private int getCrackTop(final Rect rect) {
        return rect.bottom - getBottomOffset();
    }

    /**
     * Distance from the bottom bound to the crack top: writing area plus crack plus bottom
     * padding. With padding 10, crack 20 and writing 60 on bounds 500 px tall, the card spans
     * 10..410, the crack 410..430 and the writing area 430..490.
     */
    private int getBottomOffset() {
        return padding + crackHeight + writeSomethingHeight;
    }

    @Override
    public void onBoundsChange(Rect bounds) {
        cardPath.reset();
        final RectF rect = getRoundRect();
        // Only the upper corners are rounded, with radius shadowRadius / 3 in integer division (10
        // gives 3), so the card meets the crack along a straight edge.
        cardPath.addRoundRect(rect, new float[]{shadowRadius / 3, shadowRadius / 3,
                shadowRadius / 3, shadowRadius / 3,
                0, 0, 0, 0}, Path.Direction.CW);

        final int cardDrawableTop = getCrackTop(bounds);
        crackPath.reset();
        crackPath.moveTo(bounds.left + padding, cardDrawableTop);
        crackPath.lineTo(bounds.right - padding, cardDrawableTop);
        // Each end of the band is closed by a quadratic curve whose control point lies 0.8 ×
        // crackHeight inward at mid-height, giving the crack its indented sides.
        crackPath.quadTo(bounds.right - padding - crackHeight * .8f,
                cardDrawableTop + crackHeight / 2,
                bounds.right - padding,
                cardDrawableTop + crackHeight);
        crackPath.lineTo(bounds.left + padding, cardDrawableTop + crackHeight);
        crackPath.quadTo(bounds.left + padding + crackHeight * .8f,
                cardDrawableTop + crackHeight / 2,
                bounds.left + padding,
                cardDrawableTop);
        crackPath.close();

        shadowPath.reset();
        final RectF crackRect = getWritingAreaRect(cardDrawableTop + crackHeight);
        // The writing area starts at the crack's bottom and rounds only its lower corners,
        // mirroring the card above.
        shadowPath.addRoundRect(crackRect, new float[]{0, 0,
                0, 0,
                shadowRadius / 3, shadowRadius / 3,
                shadowRadius / 3, shadowRadius / 3}, Path.Direction.CW);
    }

    Rect getRect() {
        return getBounds();
    }

    /**
     * Returns a copy so callers can move or inset the rectangle without altering the drawable's
     * bounds.
     */
    Rect getBoundsCopy() {
        return new Rect(getRect());
    }

    private RectF getRoundRect() {
        return new RectF(padding, padding, getRect().width() - padding, getRect().height() - getBottomOffset());
    }

    private RectF getWritingAreaRect(final int cardDrawableTop) {
        return new RectF(padding, cardDrawableTop, getRect().width() - padding, cardDrawableTop + writeSomethingHeight);
    }

    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        return -3;
    }

    /**
     * draw must not run after this, since the paints it uses are set to null here; setShadowColor
     * and getColor guard against that state.
     */
    void recycle() {
        shadowPaint = null;
        texturePaint = null;
        linePaint = null;
        fillPaint = null;
        if (null != texture) {
            texture.release();
            texture = null;
        }
        pathEffect = null;
        ImageUtils.recycleBitmapArray(new Bitmap[]{quoteBitmap});
    }
}
