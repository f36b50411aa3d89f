/*
 * Draws a round stamp: a star or tinted icon in the centre, an oval outline, main text curved
 * along the upper arc and a sub-line of text across the bottom. The stamp's size and geometry come
 * from the frame worked out in onSizeChanged, which must run before drawing gives a sensible
 * result. toggleExpansion flattens the oval vertically. The same drawStamp routine serves
 * on-screen drawing and renderToBitmap, which crops around the oval. A BitmapMeshEffect, created
 * on the first animateFrom, draws beneath the stamp while it runs. setStampData and getStampData
 * map the view state to and from a SavingStampX.
 */
package com.privetra.stamp.edit;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.core.content.ContextCompat;

import com.privetra.common.image.BitmapUtils;
import com.privetra.common.image.ColorFilters;
import com.privetra.common.image.GeometryUtils;
import com.privetra.common.image.MathUtils;
import com.privetra.common.image.ViewCapture;
import com.privetra.common.util.DisplayUtil;
import com.privetra.w.mesh.BitmapMeshEffect;
import com.privetra.saving.SavingStampX;
import com.privetra.typeface.FontLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CustomStampViewOfficial extends View {
    private BitmapMeshEffect  animator;
    private final TextPaint   mainPaint;
    private final TextPaint   subPaint;
    private final Paint       strokePaint;
    private final Paint       fillPaint;
    private final Path        arcPath;
    /**
     * The flattened scale; toggleExpansion switches currentScale between this and unitScale.
     */
    private final float       expandedScale = 1.5f;
    private final float       unitScale     = 1.0f;
    private       float       currentScale  = unitScale;
    private       float       textSize;
    private       int         stampColor = Color.RED;
    private       long         stampType;
    private final int         fixedSpacing = 12;
    private       int         stampId;
    private       int         stampDiameter;
    private       Rect        iconBounds;
    private       int         iconRes = -1;//-1表示未设置

    private Path starPath;
    private Map<Integer, Drawable> iconCache = new HashMap<>();
    private Rect    frameRect = new Rect();
    private RectF   ovalRect  = new RectF();
    private String  mainText  = "";
    private String  subText   = "";
    /**
     * Margin kept on every side of the frame inside the view, and added back around the oval when
     * exporting.
     */
    private final int framePadding = DisplayUtil.dpToPx(67);

    public CustomStampViewOfficial(Context context, AttributeSet attrs) {
        super(context, attrs);
        starPath = new Path();
        iconBounds = new Rect();
        mainPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        subPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        arcPath = new Path();
        initPaints();
    }

    private void initPaints() {
        Typeface typeface = FontLoader.loadTypefaceFromPath("fonts/ChangFangSong.ttf.zip");
        mainPaint.setTypeface(typeface);
        // A provisional spacing that setTextMain replaces with a length-based value.
        setLetterSpacingSafe(mainPaint, 0.42f);
        mainPaint.setTextAlign(Paint.Align.CENTER);

        subPaint.setTypeface(typeface);
        subPaint.setTextAlign(Paint.Align.CENTER);
        setLetterSpacingSafe(subPaint, -0.1f);
        strokePaint.setStyle(Paint.Style.STROKE);
        // Applies the default red to all four paints so the first draw has a colour before any
        // stamp data arrives.
        setPaintColor(stampColor);
    }

    private void setPaintColor(int color) {
        subPaint.setColor(color);
        mainPaint.setColor(color);
        strokePaint.setColor(color);
        fillPaint.setColor(color);
    }

    /**
     * Letter spacing depends on the platform version; on systems without the method the call fails
     * with NoSuchMethodError and the text keeps default spacing.
     */
    private void setLetterSpacingSafe(TextPaint paint, float spacingMultiplier) {
        if (paint == null) return;
        try {
            paint.setLetterSpacing(spacingMultiplier);
        } catch (NoSuchMethodError e) {
            //系统不支持字间距时忽略
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (w != oldw || h != oldh) {
            // The frame must be recomputed first, because every size below is a fraction of its
            // width; if the view has no height yet, the frame keeps its earlier bounds.
            updateFrame();

            stampDiameter = frameRect.width();
            // All proportions are relative to the diameter; d = 492 gives a stroke of 15 px, text
            // of about 79.4 px and an icon value of 80.
            strokePaint.setStrokeWidth(15 * stampDiameter / 492f);
            textSize = stampDiameter / 6.2f;
            mainPaint.setTextSize(textSize);
            subPaint.setTextSize(textSize);
            int iconDiameter = (int) (20 * stampDiameter / 123f);
            int cx = frameRect.centerX();
            int cy = frameRect.centerY();
            //五边形顶点隔点相连得到五角星
            List<Point> pentagons = GeometryUtils.regularPentagon(cx, cy, iconDiameter);
            starPath.reset();
            starPath.moveTo(pentagons.get(0).x, pentagons.get(0).y);
            starPath.lineTo(pentagons.get(2).x, pentagons.get(2).y);
            starPath.lineTo(pentagons.get(4).x, pentagons.get(4).y);
            starPath.lineTo(pentagons.get(1).x, pentagons.get(1).y);
            starPath.lineTo(pentagons.get(3).x, pentagons.get(3).y);
            starPath.close();
            // The icon box is a square of side 2 × iconDiameter centred on the frame, 160 px for d
            // = 492.
            iconBounds.set(cx - iconDiameter, cy - iconDiameter, cx + iconDiameter, cy + iconDiameter);
        }

        // The animator is told about every size callback, even when the stamp geometry was left
        // unchanged.
        if (animator != null) {
            animator.onViewSizeChanged(w, h, oldw, oldh);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawStamp(canvas, Color.WHITE);
    }

    private void drawStamp(Canvas canvas, int backgroundColor) {
        canvas.drawColor(backgroundColor);
        // The animation frame is drawn first, so the stamp content paints on top of it.
        if (animator != null && animator.isAnimating() && animator.hasBitmap()) {
            animator.draw(canvas);
        }

        if (iconRes == -1) {
            canvas.drawPath(starPath, fillPaint);
        } else {
            Drawable iconDrawable = getIconDrawableFromCache();
            if (iconDrawable == null) {
                canvas.drawPath(starPath, fillPaint);
            } else {
                iconDrawable.setBounds(iconBounds);
                // The tint is reapplied on every draw, so a colour change reaches cached drawables
                // too.
                ColorFilters.tintDrawable(stampColor, iconDrawable);
                iconDrawable.draw(canvas);
            }
        }

        ovalRect.set(frameRect);
        // isUnitScale() is true at scale 1.0, so the oval is flattened only at 1.5. The inset is
        // (1.5 − 1) / 1.5 × d / 2 = d / 6, so d = 492 loses 82 px top and bottom, leaving a height
        // of 328.
        if (!isUnitScale()) {
            float inset = (currentScale - unitScale) / currentScale * stampDiameter / 2;
            ovalRect.inset(0, inset);
        }
        canvas.drawOval(ovalRect, strokePaint);
        arcPath.reset();
        // The arc runs clockwise from 36° to 324°, leaving a 72° gap centred on the right.
        // Rotating the canvas 90° below moves that gap to the bottom, where the sub-text goes.
        arcPath.addArc(ovalRect, 36, 288);

        // Save and restore keep the rotation from affecting the sub-text drawn afterwards.
        canvas.save();
        canvas.rotate(90f, ovalRect.centerX(), ovalRect.centerY());
        // The positive vertical offset moves the glyphs to the right of the clockwise path, which
        // is toward the centre. A text size of 79.35 gives an offset of 103 after truncation.
        canvas.drawTextOnPath(mainText, arcPath, 0f, (int) (textSize * 1.3), mainPaint);
        canvas.restore();

        // Baseline near the oval bottom; at unit scale with d = 492 it is centerY + 246 − 102.5 +
        // 39.7 ≈ centerY + 183.
        float subTextY = ovalRect.bottom - 25 * stampDiameter / 120f + textSize / 2;
        canvas.drawText(subText, ovalRect.centerX(), subTextY, subPaint);
    }

    private void updateFrame() {
        int referSize = getMeasuredHeight();
        if (referSize < 1) return;
        referSize = Math.min(referSize, getMeasuredWidth());
        // The square frame uses the shorter side minus padding on both ends; a 1080 × 1920 view
        // with 201 px of padding gives 678, or radius 339.
        referSize -= (framePadding * 2);
        int cx = getMeasuredWidth() / 2;
        int cy = getMeasuredHeight() / 2;
        int radius = referSize / 2;
        frameRect.set(cx - radius, cy - radius, cx + radius, cy + radius);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    void toggleExpansion() {
        if (isUnitScale()) {
            currentScale = expandedScale;
        } else {
            currentScale = unitScale;
        }
        invalidate();
    }

    void setTextMain(String text) {
        if (text == null) return;
        int length = text.length();
        // Spacing shrinks as text grows: 12 characters give 4.62 / 11 = 0.42 and 5 give 2.905. One
        // character divides by zero to +Infinity and empty text gives −16.62, which the clamp
        // turns into 3.5 and 0.05.
        float spacing = (16.619999f - length) / (length - 1);
        spacing = Math.max(0.05f, Math.min(spacing, 3.5f));
        setLetterSpacingSafe(mainPaint, spacing);

        mainText = text;
        invalidate();
    }

    void setTextSub(String textSub) {
        if (textSub == null) return;
        subText = textSub;
        invalidate();
    }

    private boolean isUnitScale() {
        return MathUtils.approximatelyEqual(currentScale, unitScale);
    }

    boolean animateFrom(Bitmap standaloneStamp, final BitmapMeshEffect.OnAnimationFinishListener onAnimationFinishListener) {
        // The start rect is a copy, so later frame updates do not move an animation already in
        // progress.
        Rect animationStartRect = new Rect(frameRect);
        if (animator == null) {
            animator = new BitmapMeshEffect(this, 1, standaloneStamp, animationStartRect, getAladdinAnimationEndPoint());
        } else {
            animator.setBitmap(1, standaloneStamp, animationStartRect);
        }
        // The animation is always started here, whether the animator is new or reused.
        return animator.animate(false, onAnimationFinishListener);
    }

    private Point getAladdinAnimationEndPoint() {
        Point result;
        // The animation ends at the top edge of the view, at the horizontal position StampHelper
        // reports.
        result = new Point(StampHelper.getMoreButtonX(getContext()), 0);
        return result;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (animator != null) {
            // The end point is recomputed so the animation keeps heading to the reported position
            // after a configuration change.
            animator.setAnchor(getAladdinAnimationEndPoint());
        }
    }

    public boolean hasMainText() {
        return !TextUtils.isEmpty(mainText);
    }

    public Bitmap renderToBitmap(int backgroundColor) {
        Bitmap bitmap = ViewCapture.createBitmapSafe(getWidth(), getHeight(),
                Bitmap.Config.ARGB_8888, 1);
        // Bitmap creation can fail, in which case no image is returned.
        if (bitmap == null) return null;
        Canvas canvas = new Canvas(bitmap);
        drawStamp(canvas, backgroundColor);
        // Uses the oval from the drawStamp call just made, grown by the frame padding on each
        // side, so a flattened stamp exports with less height.
        RectF output = new RectF(ovalRect);
        output.inset(-framePadding, -framePadding);
        Bitmap result = BitmapUtils.cropRect(bitmap, output);
        // The crop may hand back the same bitmap; recycling it then would destroy the result, so
        // only a separate source is freed.
        if (result != bitmap) {
            BitmapUtils.recycleAll(new Bitmap[]{bitmap});
        }
        return result;
    }

    public void setIconId(int drawableRes) {
        this.iconRes = drawableRes;
        invalidate();
    }

    public void setStampColor(@ColorInt int color) {
        this.stampColor = color;
        setPaintColor(color);
        invalidate();
    }

    private Drawable getIconDrawableFromCache() {
        if (iconRes == -1) return null;
        Drawable drawable = iconCache.get(iconRes);
        if (drawable == null) {
            // A missing drawable is stored as null, which reads back as null, so the load is
            // retried on the next draw.
            drawable = ContextCompat.getDrawable(getContext(), StampHelper.getStampDrawable(iconRes));
            iconCache.put(iconRes, drawable);
        }
        return drawable;
    }

    public void setStampData(SavingStampX stamp) {
        if (stamp == null) return;
        // Each setter below also invalidates; several redraw requests are issued for one update.
        setTextMain(stamp.getStamp_text());
        setTextSub(stamp.getStamp_text_sub());
        setStampColor(stamp.getStamp_color());
        stampId = stamp.getId();
        // Set directly rather than through setIconId; the invalidate below covers the redraw.
        iconRes = stamp.getStamp_icon();
        stampType = stamp.getStamp_type();
        invalidate();
    }

    public SavingStampX getStampData() {
        SavingStampX stamp = new SavingStampX();
        // Clears bit 0x800 and sets bit 0x400 while keeping the others, so a stored type of 0x801
        // is returned as 0x401.
        stamp.setStamp_type((stampType & ~0x800L) | 0x400L);
        stamp.setStamp_text(mainText);
        stamp.setId(stampId);
        stamp.setStamp_text_sub(subText);
        stamp.setStamp_color(stampColor);
        stamp.setStamp_icon(iconRes);
        return stamp;
    }
}
