/*
 * Static drawing helpers that paint frames around a picture on a Canvas: mattes, borders, corner
 * marks, drop shadows, a corner sheen, a QR logo or VIP badge with a text watermark, crop and snap
 * guides, and rows of colour swatches or dots. Every helper draws through one shared Paint, Path,
 * Matrix and two Rects handed out by the obtain methods, and each obtain call resets its object,
 * so a caller must finish with an object before anything calls obtain for it again. loadResources
 * fills the VIP icon and, later, the logo bitmap that drawBranding reads. The static alpha colour,
 * set through setAlpha, is the overlay that drawInvertedFill paints outside the crop rect. The
 * fade animators produce values for that overlay, and callers feed those values back through
 * setAlpha.
 */
package com.privetra.fui.bz.main.border;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.Pair;

import io.reactivex.functions.Consumer;
import io.reactivex.Observable;

import com.privetra.common.graphics.ScaledSizes;
import com.privetra.common.image.ColorFilters;
import com.privetra.common.image.ColorUtils;
import com.privetra.common.image.QrCodeUtils;
import com.privetra.common.tool.ImageUtils;
import com.privetra.common.util.AppUtils;
import com.privetra.common.util.DisplayUtil;
import com.privetra.common.util.PersistUtil;
import com.privetra.common.util.ViewUtil;
import com.privetra.fui.FuiApplication;
import com.privetra.fui.R;
import com.privetra.fui.bz.bundle.main.ColorGradient;
import com.privetra.fui.bz.bundle.main.ShapeBundle;
import com.privetra.fui.bz.bundle.util.EditableTransitionDrawable;
import com.privetra.fui.bz.bundle.util.NinePatchBitmapDrawable;
import com.privetra.fui.bz.bundle.util.ShaderBundle;
import com.privetra.fui.bz.pickers.item.GradientItem;
import com.privetra.fui.bz.social.SocialDimens;
import com.privetra.fui.border.main.frame.FrameStyle;
import com.privetra.fui.utils.FilePaths;
import com.privetra.fui.utils.UiHelper;
import com.privetra.track.Logger;

import java.util.List;

public class FrameRenderer {
    /**
     * Base length in pixels for blur radii, shadow depths and wedge offsets, converted from 11dp
     * once when the class loads.
     */
    public static final int baseRadius = DisplayUtil.dpToPx(11);
    /**
     * Holds the one cached gradient built by applyGradientShader. It is rebuilt whenever the rect
     * or colour differs from the cached one, so alternating between two rects rebuilds it on every
     * call.
     */
    public static ColorGradient shaderCache;
    /**
     * Maps each channel scale passed to applyShadowFilter to its filter, adding one entry per
     * distinct float. The calls in this class pass 1.1, 0.75 and 0.92.
     */
    public static ArrayMap<Float, ColorMatrixColorFilter> colorFilterCache = new ArrayMap<>();
    /**
     * Assigned asynchronously by setLogo after loadResources, and null until then.
     * drawBitmapBottomRight checks it with isValidBitmap before reading its size.
     */
    private static Bitmap logoBitmap;
    /**
     * The three blur filters are built by initBlurFilters from the static block. If that block
     * throws first, they stay null, and applyMaskFilter skips a null filter.
     */
    private static BlurMaskFilter smallBlur;
    private static BlurMaskFilter mediumBlur;
    private static BlurMaskFilter largeBlur;
    /**
     * These scratch objects are shared by every caller. Each obtain call resets the object and
     * returns the same instance, so a handle taken earlier is wiped by the next call.
     */
    private static volatile Paint sharedPaint;
    private static volatile Path sharedPath;
    private static volatile Rect scratchRect;
    private static volatile Rect scratchRect2;
    private static volatile Matrix sharedMatrix;
    /**
     * Loaded by loadResources. drawVipBadge draws nothing while it is null.
     */
    private static Drawable vipIcon;
    /**
     * Pixel widths read only by drawHighlightBorder. The top and left edges are 3px and the bottom
     * and right edges 1px, and a requested width of 3 or less draws no border at all.
     */
    private static int strokeWidth = 3;
    private static int thinStroke = 1;
    /**
     * borderWidth is the stroke of the dashed crop frame. hairlineWidth is the stroke of guide
     * lines from obtainLinePaint.
     */
    private static final int borderWidth = DisplayUtil.dpToPx(2);
    private static final int hairlineWidth = DisplayUtil.dpToPx(1);

    /**
     * Translucent black colours with alpha 30, 20 and 10, assigned in the static block. They
     * colour the lines in drawBorderBox, the layers in drawShadowWedges and the shapes drawn
     * through drawShadowStack.
     */
    private static int shadowAlphaHigh;
    private static int shadowAlphaMid;
    private static int shadowAlphaLow;
    /**
     * End colour of fadeInAnimator, which animates the overlay from transparent to this colour.
     */
    private static final int shadowColor = Color.parseColor("#99000000");
    private static final DashPathEffect dashEffect = UiHelper.dashEffect;
    /**
     * Amount the outer rect shrinks before a shadow stack is drawn. For sub-frame styles it is
     * subtracted from the inflation instead.
     */
    private static final int insetPx = DisplayUtil.dpToPx(2);
    /**
     * Size of the notch that shadowCornerPath cuts from the bottom-right corner of a shadow.
     */
    private static final int tickSize = DisplayUtil.dpToPx(3);
    /**
     * Scratch path returned by shadowCornerPath. It is kept apart from sharedPath so that Path.op
     * in drawShadowShape combines two different Path objects.
     */
    private static final Path tmpPath = new Path();
    private static final int cornerOffset = DisplayUtil.dpToPx(3);
    static {
        // A failure is logged rather than rethrown, so class loading still succeeds. Any field not
        // yet assigned keeps its default of 0 or null.
        try {
            shadowAlphaHigh = Color.argb(30, 0, 0, 0);
            shadowAlphaMid = Color.argb(20, 0, 0, 0);
            shadowAlphaLow = Color.argb(10, 0, 0, 0);

            // This factor scales all three blur radii; see initBlurFilters.
            initBlurFilters(0.6f);
        } catch (Exception e) {
            Logger.error("FuiApp", e, "");
        }
    }

    /**
     * Divisors 14, 10 and 5 give radii in increasing size. For example, with baseRadius 22px and
     * factor 0.6 the radii are 22*0.6/14 ≈ 0.94, 1.32 and 2.64 px.
     */
    private static void initBlurFilters(float snapThreshold) {
        smallBlur = new BlurMaskFilter(baseRadius * snapThreshold / 14, BlurMaskFilter.Blur.NORMAL);
        mediumBlur = new BlurMaskFilter(baseRadius * snapThreshold / 10, BlurMaskFilter.Blur.NORMAL);
        largeBlur = new BlurMaskFilter(baseRadius * snapThreshold / 5, BlurMaskFilter.Blur.NORMAL);
    }

    /**
     * Returns the single shared Paint after reset, with only anti-aliasing set. Any helper called
     * between configuring and using it resets it again. In drawBitmapWithShadow, for instance, the
     * shadow layer is already cleared when drawBitmapMatrixDefault draws the bitmap.
     */
    public static Paint obtainPaint() {
        if (sharedPaint == null) {
            sharedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        } else {
            sharedPaint.reset();
            sharedPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        }

        return sharedPaint;
    }

    /**
     * Same reuse rule as obtainPaint: the matrix comes back as identity and is the same object
     * every caller gets.
     */
    public static Matrix obtainMatrix() {
        if (sharedMatrix == null) {
            sharedMatrix = new Matrix();
        } else {
            sharedMatrix.reset();
        }
        return sharedMatrix;
    }

    /**
     * Returns the shared path emptied. Helpers that draw several shapes call this again after each
     * drawPath, so each shape starts from an empty path.
     */
    public static Path obtainPath() {
        if (sharedPath == null) {
            sharedPath = new Path();
        } else {
            sharedPath.reset();
        }
        return sharedPath;
    }

    /**
     * obtainRect and obtainSecondRect hand out two distinct rects that can be held at once, as
     * drawStampedBitmaps does. A second obtainRect call empties the first handle.
     */
    public static Rect obtainRect() {
        if (scratchRect == null) {
            scratchRect = new Rect();
        } else {
            scratchRect.setEmpty();
        }
        return scratchRect;
    }

    public static Rect obtainSecondRect() {
        if (scratchRect2 == null) {
            scratchRect2 = new Rect();
        } else {
            scratchRect2.setEmpty();
        }
        return scratchRect2;
    }

    /**
     * Hands the logo to ImageUtils' array recycler. logoBitmap still holds the same reference
     * afterwards.
     */
    public static void recycleLogo() {
        ImageUtils.recycleBitmapArray(new Bitmap[]{logoBitmap});
    }

    /**
     * Encodes a fixed text as a QR bitmap whose side is sizeDp converted to pixels, with bgColor
     * passed to QrCodeUtils.
     */
    public static Bitmap loadQrCode(int sizeDp, int bgColor) {
        if (TextUtils.isEmpty("http://a.app.qq.com/o/simple.jsp?pkgname=com.privetra.fui")) {
            return null;
        }

        // Sizes below 1, including the 0 that loadResources passes, fall back to 50dp.
        if (sizeDp < 1) {
            sizeDp = 50;
        }

        int qrSize = DisplayUtil.dpToPx(sizeDp);

        return QrCodeUtils.createQrCode("http://a.app.qq.com/o/simple.jsp?pkgname=com.privetra.fui", qrSize, bgColor);
    }

    /**
     * Needs to run before drawBranding for the VIP badge to appear. The logo appears only after
     * the asynchronous callback below has run.
     */
    public static void loadResources() {
        vipIcon = com.privetra.audio.ImageUtils.getDrawable(R.drawable.ic_v_button);

        // just() receives a bitmap that is already built, so the QR code is generated on the
        // calling thread. observeOn moves only the setLogo or logError callback onto an
        // IO-scheduler thread, and logoBitmap stays null until that callback runs.
        Observable.just(loadQrCode(0,0xFFFFFFFF))
                .observeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe((Consumer<Bitmap>) FrameRenderer::setLogo, (Consumer<Throwable>) FrameRenderer::logError);
    }

    private static void setLogo(Bitmap bitmap) {
        logoBitmap = bitmap;
    }

    private static void logError(Throwable throwable) {
        UiHelper.reportError(throwable);
    }

    /**
     * Adds rect to the current clip with a UNION op, going through ViewUtil's clipRectSafe
     * wrapper.
     */
    public static void clipUnion(Canvas paramCanvas, Rect paramRect) {
        ViewUtil.clipRectSafe(paramCanvas, paramRect, Region.Op.UNION);
    }

    /**
     * Stretches the style's nine-patch over rect and tints it with frameColor before drawing. A
     * style without a nine-patch draws nothing.
     */
    public static void drawFrameDrawable(Canvas paramCanvas, FrameStyle paramFrameStyle, Rect paramRect, int frameColor) {
        NinePatchBitmapDrawable drawable = paramFrameStyle.getNinePatch();
        if (drawable == null) {
            return;
        }

        drawable.setBounds(paramRect);

        ColorFilters.tintDrawable(frameColor, drawable);

        drawable.draw(paramCanvas);
    }

    /**
     * Treats a null item and a gradient item the same way, as empty. drawItemBackground and
     * shouldHide both rely on this.
     */
    public static boolean isEmptyItem(EditableTransitionDrawable paramEditableTransitionDrawable) {
        return paramEditableTransitionDrawable == null || paramEditableTransitionDrawable.isGradient();
    }

    /**
     * The gradient is requested at the rect's width and height, then painted over the rect with
     * the shared paint.
     */
    public static void drawPatternRect(Canvas paramCanvas, Rect paramRect, GradientItem paramGradientItem) {
        Paint paint = FrameRenderer.obtainPaint();
        paint.setShader(paramGradientItem.obtainGradient(paramRect.width(), paramRect.height()));
        paramCanvas.drawRect(paramRect, paint);
    }

    /**
     * Chooses the fill in priority order. For an empty item: black when darkOverlay, transparent
     * for index 2, otherwise a tinted gradient when shouldUseTint allows it, else the flat tint.
     * For a non-empty item: a shader fill, or for index 0 a bitmap from the scene directory.
     */
    public static void drawItemBackground(Canvas paramCanvas, EditableTransitionDrawable paramEditableTransitionDrawable, Rect paramRect, int tintColor, boolean blur, int itemIndex, boolean darkOverlay) {
        Paint paint = FrameRenderer.obtainPaint();
        paint.setAntiAlias(true);

        boolean wasEmpty = itemIndex == 0;
        boolean isCorner = itemIndex == 2;

        if (FrameRenderer.isEmptyItem(paramEditableTransitionDrawable)) {
            // Empty background
            if (darkOverlay) {
                paint.setColor(Color.BLACK);
            } else if (isCorner) {
                // A transparent fill drawn with the default mode leaves the rect's existing pixels
                // unchanged.
                paint.setColor(Color.TRANSPARENT);
            } else {
                if (FrameRenderer.shouldUseTint(blur, tintColor, wasEmpty)) {
                    applyGradientShader(paint, tintColor, paramRect);
                } else {
                    paint.setColor(tintColor);
                }
            }

            paramCanvas.drawRect(paramRect, paint);
        } else if (paramEditableTransitionDrawable.isLocked() || wasEmpty) {
            ShaderBundle localPatternDrawable = paramEditableTransitionDrawable.getShaderDrawable();

            if (localPatternDrawable != null) {
                paint.setShader(localPatternDrawable);
                paramCanvas.drawRect(paramRect, paint);
            } else if (FrameRenderer.isInAppDirectory(FuiApplication.getInstance(), paramEditableTransitionDrawable) && wasEmpty) {
                FrameRenderer.drawBitmapFit(paramCanvas, paramEditableTransitionDrawable.getBitmap(), paramRect);
            }
        }
    }

    /**
     * Only the rect's size is used. The matrix scales without translating, so the image is placed
     * at the canvas origin, at the rect's width and height.
     */
    public static void drawBitmapFit(Canvas paramCanvas, Bitmap paramBitmap, Rect paramRect) {
        if (paramBitmap == null) {
            return;
        }

        Matrix matrix = FrameRenderer.obtainMatrix();
        matrix.postScale(paramRect.width() / (float) paramBitmap.getWidth(), paramRect.height() / (float) paramBitmap.getHeight());
        FrameRenderer.drawBitmapMatrixDefault(paramCanvas, paramBitmap, matrix);
    }

    /**
     * The tinted gradient needs blur on and a colour that UiHelper does not flag as the fallback.
     * For index 0 the colour must also be non-zero, so blur true with colour 0 and wasEmpty true
     * returns false, and the caller fills with colour 0.
     */
    public static boolean shouldUseTint(boolean blur, int color, boolean wasEmpty) {
        boolean canTint = blur && !UiHelper.isFallbackColor(color);
        if (wasEmpty) {
            return canTint && color != 0;
        }

        return canTint;
    }

    /**
     * Fills rect1 with color, then draws four 1px lines, without anti-aliasing, from each corner
     * of rect1 to the matching corner of rect2 in the alpha-30 black.
     */
    public static void drawBorderBox(Canvas paramCanvas, Rect paramRect1, Rect paramRect2, int color, int lineWidth) {
        Paint paint = FrameRenderer.obtainPaint();
        // reset also clears the anti-alias flag that obtainPaint just set.
        paint.reset();
        // Draw outer border
        paint.setColor(color);
        paint.setStrokeWidth(lineWidth);
        paramCanvas.drawRect(paramRect1, paint);

        // Connect corners with shadow lines
        paint.reset();
        paint.setAntiAlias(false);
        paint.setColor(shadowAlphaHigh);
        paint.setStrokeWidth(1);
        paramCanvas.drawLine(paramRect1.left, paramRect1.top, paramRect2.left, paramRect2.top, paint);
        paramCanvas.drawLine(paramRect1.right, paramRect1.top, paramRect2.right, paramRect2.top, paint);
        paramCanvas.drawLine(paramRect1.left, paramRect1.bottom, paramRect2.left, paramRect2.bottom, paint);
        paramCanvas.drawLine(paramRect1.right, paramRect1.bottom, paramRect2.right, paramRect2.bottom, paint);
    }

    /**
     * Fills outerRect with the shader when one is given, else with the flat colour. Only shape 0
     * or 6 on a type-34 style adds corner lines.
     */
    public static void drawMatte(Canvas paramCanvas, int shapeIndex, FrameStyle frameStyle, Rect outerRect, Rect innerRect, ShaderBundle shader, int color) {
        Paint paint = FrameRenderer.obtainPaint();
        paint.reset();
        // Draw outer border
        if (shader != null) {
            paint.setShader(shader);
        } else {
            paint.setColor(color);
        }

        paramCanvas.drawRect(outerRect, paint);

        // Every other combination returns right after the fill.
        if ((0 != shapeIndex && 6 != shapeIndex) || !frameStyle.isType34()) {
            return;
        }

        // Connect corners with shadow lines
        paint.reset();
        paint.setAntiAlias(true);
        paint.setColor(color);
        // The filter multiplies red, green and blue by 1.1 and keeps alpha, so the diagonal lines
        // come out a shade brighter than the fill.
        FrameRenderer.applyShadowFilter(paint, 1.1f);
        paint.setStrokeWidth(1);
        paramCanvas.drawLine(innerRect.left, innerRect.top, outerRect.left, outerRect.top, paint);
        paramCanvas.drawLine(innerRect.right, innerRect.top, outerRect.right, outerRect.top, paint);
        paramCanvas.drawLine(innerRect.left, innerRect.bottom, outerRect.left, outerRect.bottom, paint);
        paramCanvas.drawLine(innerRect.right, innerRect.bottom, outerRect.right, outerRect.bottom, paint);
    }

    /**
     * Draws four small quadrilaterals, each joining a rect1 corner (2 or 4px inward) to the
     * matching rect2 corner, in color scaled to 75 percent brightness.
     */
    public static void drawCornerMarks(Canvas paramCanvas, Rect paramRect1, Rect paramRect2, int color) {
        Paint paint = FrameRenderer.obtainPaint();
        Path path = FrameRenderer.obtainPath();
        paint.reset();
        paint.setAntiAlias(true);
        paint.setColor(color);
        FrameRenderer.applyShadowFilter(paint, 0.75f);
        // Top right corner
        path.moveTo(paramRect1.right - 2, paramRect1.top);
        path.lineTo(paramRect1.right - 2, paramRect1.top + 4);
        path.lineTo(paramRect2.right, paramRect2.top + 1);
        path.lineTo(paramRect2.right - 1, paramRect2.top);
        path.close();
        paramCanvas.drawPath(path, paint);
        // Top left corner
        path = FrameRenderer.obtainPath();
        path.moveTo(paramRect1.left, paramRect1.top + 2);
        path.lineTo(paramRect1.left + 4, paramRect1.top + 2);
        path.lineTo(paramRect2.left + 1, paramRect2.top);
        path.lineTo(paramRect2.left, paramRect2.top + 1);
        path.close();
        paramCanvas.drawPath(path, paint);
        // Bottom left corner
        path = FrameRenderer.obtainPath();
        path.moveTo(paramRect1.left, paramRect1.bottom - 2);
        path.lineTo(paramRect1.left + 4, paramRect1.bottom - 2);
        path.lineTo(paramRect2.left + 1, paramRect2.bottom);
        path.lineTo(paramRect2.left, paramRect2.bottom - 1);
        path.close();
        paramCanvas.drawPath(path, paint);
        // Bottom right corner
        path = FrameRenderer.obtainPath();
        path.moveTo(paramRect1.right - 2, paramRect1.bottom);
        path.lineTo(paramRect1.right - 2, paramRect1.bottom - 4);
        path.lineTo(paramRect2.right, paramRect2.bottom - 1);
        path.lineTo(paramRect2.right - 1, paramRect2.bottom);
        path.close();
        paramCanvas.drawPath(path, paint);
    }

    /**
     * The bitmap is drawn first, so the highlight border lands on top. Corner-type styles get no
     * border. matteWidth is passed as drawHighlightBorder's stroke width.
     */
    public static void drawCardContent(Canvas paramCanvas, FrameStyle frameStyle, Matrix paramMatrix, Bitmap paramBitmap, Rect frameRect, int matteWidth, int accentColor, ShapeBundle shapeBundle, boolean drawGradient, int shadowBaseColor) {
        FrameRenderer.drawBitmapWithShadow(paramCanvas, frameStyle, paramMatrix, paramBitmap, frameRect, shapeBundle, drawGradient, shadowBaseColor);

        if (!frameStyle.isCornerType()) {
            FrameRenderer.drawHighlightBorder(paramCanvas, matteWidth, frameRect, accentColor, shapeBundle == null ? 0 : shapeBundle.index);
        }
    }

    public static void drawHighlightBorder(Canvas paramCanvas, int strokeWidth, Rect frameRect, int color, int shapeIndex) {
        Paint paint = FrameRenderer.obtainPaint();
        // The shared paint is already reset even when this returns. Example: a requested width of
        // 3 returns with nothing drawn, and 4 draws the border. Shapes other than 0 or 6 never get
        // one.
        if (strokeWidth <= FrameRenderer.strokeWidth || shapeIndex != 0 && shapeIndex != 6) {
            return;
        }

        paint.reset();
        paint.setColor(color);
        paint.setStrokeWidth(FrameRenderer.strokeWidth);

        int topLeft = (int) Math.floor(FrameRenderer.strokeWidth / 2f);
        int rightOverflow = (int) Math.ceil(FrameRenderer.thinStroke / 2f);
        paramCanvas.drawLine(frameRect.left - topLeft, frameRect.top, frameRect.right + rightOverflow, frameRect.top, paint);
        paramCanvas.drawLine(frameRect.left, frameRect.top - topLeft, frameRect.left, frameRect.bottom + rightOverflow, paint);
        // Bottom and right edges use the thin stroke
        paint.setStrokeWidth(FrameRenderer.thinStroke);
        paramCanvas.drawLine(frameRect.left, frameRect.bottom, frameRect.right + rightOverflow, frameRect.bottom, paint);
        paramCanvas.drawLine(frameRect.right, frameRect.top, frameRect.right, frameRect.bottom, paint);
    }

    public static void applyShadowFilter(Paint paramPaint, float paramFloat) {
        // The filter is built once per scale and reused from the map on later calls.
        if (colorFilterCache != null) {
            ColorMatrixColorFilter filter = FrameRenderer.colorFilterCache.get(paramFloat);
            if (filter == null) {
                ColorMatrix scaleMatrix = new ColorMatrix();
                // setScale multiplies R, G and B by the factor and leaves alpha at 1. For example,
                // a channel of 200 becomes 150 at 0.75, and 220 at 1.1.
                scaleMatrix.setScale(paramFloat, paramFloat, paramFloat, 1f);
                ColorMatrix localColorMatrix = new ColorMatrix();
                localColorMatrix.postConcat(scaleMatrix);
                filter = new ColorMatrixColorFilter(localColorMatrix);
                FrameRenderer.colorFilterCache.put(paramFloat, filter);
            }

            paramPaint.setColorFilter(filter);
        }
    }

    /**
     * Maps the whole bitmap onto paramRect, overwriting paramMatrix.
     */
    public static void drawBitmapInRect(Canvas paramCanvas, Matrix paramMatrix, Bitmap paramBitmap, Rect paramRect) {
        float scaleX = paramRect.width() / (float) paramBitmap.getWidth();
        float scaleY = paramRect.height() / (float) paramBitmap.getHeight();
        paramMatrix.reset();
        // The translation is divided by the scale because postScale scales it too. Example: left
        // 100, rect width 200, bitmap width 400 give scaleX 0.5 and a pre-scale shift of 200, so x
        // = 0 maps to 100 and x = 400 to 300.
        paramMatrix.postTranslate(paramRect.left / scaleX, paramRect.top / scaleY);
        paramMatrix.postScale(scaleX, scaleY);
        FrameRenderer.drawBitmapMatrixDefault(paramCanvas, paramBitmap, paramMatrix);
    }

    /**
     * Returns without drawing when shapeBundle is null. Otherwise it draws the bitmap resolved by
     * the style into paramRect, adds a drop shadow for type-40 styles, and adds the corner sheen
     * for shapes 0 and 6 when drawGradient is set.
     */
    private static void drawBitmapWithShadow(Canvas paramCanvas, FrameStyle frameStyle, Matrix paramMatrix, Bitmap paramBitmap, Rect paramRect, ShapeBundle shapeBundle, boolean drawGradient, int borderColor) {
        if (shapeBundle == null) {
            return;
        }

        // Scales are computed from the resolved bitmap, so a different bitmap returned by the
        // style still fills the rect.
        Bitmap bitmap = frameStyle.resolveBitmap(paramBitmap);
        float scaleX = paramRect.width() / (float) bitmap.getWidth();
        float scaleY = paramRect.height() / (float) bitmap.getHeight();
        paramMatrix.reset();
        paramMatrix.postTranslate(paramRect.left / scaleX, paramRect.top / scaleY);
        paramMatrix.postScale(scaleX, scaleY);

        if (frameStyle.isType40()) {
            boolean edgeFlag = shapeBundle.index == 0 || shapeBundle.index == 6;
            // Shape 0 or 6 gets an 8dp offset and a shadow darkened from borderColor. Every other
            // shape gets 4dp and fixed dark grey.
            int shadowSize = DisplayUtil.dpToPx(edgeFlag ? 8 : 4);
            int localShadowColor = edgeFlag ? ColorUtils.adjustHsvReversed(borderColor, 0.7f) : 0xFF444444;
            Paint localPaint = FrameRenderer.obtainPaint();
            // The paint's default opaque black fill gives the shadow layer a shape to cast. The
            // bitmap drawn afterwards covers that shape, leaving only the offset shadow visible.
            // The radius uses integer division, so 22 becomes 11.
            localPaint.setShadowLayer(baseRadius / 2, shadowSize, shadowSize, localShadowColor);
            paramMatrix.postTranslate(shadowSize, shadowSize);

            if (shapeBundle.index == 0 || shapeBundle.index == 6) {
                paramCanvas.drawRect(paramRect, localPaint);
            } else if (shapeBundle.index == 1 || shapeBundle.index == 2) {
                Path localPath = FrameRenderer.obtainPath();
                // The outline is built at the rect's size from the origin, then shifted to the
                // rect's position.
                FrameStyle.computeOffsets(shapeBundle.index, localPath, paramRect.width(), paramRect.height(), shapeBundle.points, shapeBundle.frame);
                localPath.offset(paramRect.left, paramRect.top);
                paramCanvas.drawPath(localPath, localPaint);
            }

            paramMatrix.postTranslate(-shadowSize, -shadowSize);
        }

        // drawBitmapMatrixDefault takes the shared paint through obtainPaint, which clears the
        // shadow layer, so the bitmap itself is drawn without a shadow.
        FrameRenderer.drawBitmapMatrixDefault(paramCanvas, bitmap, paramMatrix);

        if (shapeBundle.index == 0 || shapeBundle.index == 6) {
            if (drawGradient) {
                drawCornerGradient(paramCanvas, paramRect);
            }
        }
    }

    /**
     * Public entry point to the same corner sheen that drawBitmapWithShadow adds.
     */
    public static void drawGradientCorner(Canvas paramCanvas, Rect paramRect) {
        drawCornerGradient(paramCanvas, paramRect);
    }

    /**
     * Fills the top-left triangle (x2 wide, y2 tall) with a white sheen fading toward the
     * hypotenuse. Example: for 400x300, x2 = 150 and y2 = min(450, 300) = 300. distMax =
     * 45000/√112500 ≈ 134.2 is the distance from the corner to the hypotenuse, and the gradient
     * ends at its foot, (left+120, top+60).
     */
    private static void drawCornerGradient(Canvas paramCanvas, Rect paramRect) {
        int x2 = paramRect.width() * 3 / 8;
        int y2 = Math.min(x2 * 3, paramRect.height());
        double radians = Math.atan((float) x2 / y2);
        double distMax = x2 * y2 / Math.sqrt(x2 * x2 + y2 * y2);
        int endX = paramRect.left + (int) (Math.cos(radians) * distMax);
        int endY = paramRect.top + (int) (Math.sin(radians) * distMax);
        LinearGradient gradient = new LinearGradient(paramRect.left, paramRect.top, endX, endY, new int[]{0x00000000, 0x22ffffff}, new float[]{0, 1}, Shader.TileMode.CLAMP);
        Paint paint = obtainPaint();
        paint.setAntiAlias(true);
        paint.setShader(gradient);
        Path path = obtainPath();
        path.moveTo(paramRect.left, paramRect.top);
        path.lineTo(paramRect.left + x2, paramRect.top);
        path.lineTo(paramRect.left, paramRect.top + y2);
        path.close();
        paramCanvas.drawPath(path, paint);


        // The same triangle path, which is not reset, is painted a second time with a gradient
        // running along the hypotenuse from its top end to its bottom end, layered over the first
        // pass.
        gradient = new LinearGradient(paramRect.left + x2, paramRect.top, paramRect.left, paramRect.top + y2, new int[]{0x22ffffff, 0x00000000}, new float[]{0, 1}, Shader.TileMode.CLAMP);
        paint.setShader(gradient);
        paramCanvas.drawPath(path, paint);
    }

    /**
     * Scales the style's background to the rect size divided by getScale, centres it on the rect,
     * then shifts it by getSizeRange scaled by the same factors. Example: scale 1.25 and width 400
     * give scaledWidth 320, so the image starts at left + 40.
     */
    public static void drawBackgroundPattern(Canvas paramCanvas, FrameStyle frameStyle, Rect paramRect) {
        float scale = frameStyle.getScale();
        int scaledWidth = Math.round(paramRect.width() / scale);
        int scaledHeight = Math.round(paramRect.height() / scale);
        Bitmap bitmap = frameStyle.getBackground();
        float scaleX;
        if (bitmap == null) {
            // With no background, the scales default to 1 so the matrix maths still runs, and the
            // draw helper's isValidBitmap check decides whether anything is drawn.
            scaleX = 1;
        } else {
            scaleX = scaledWidth / (float) bitmap.getWidth();
        }
        float scaleY;
        if (bitmap == null) {
            scaleY = 1;
        } else {
            scaleY = scaledHeight / (float) bitmap.getHeight();
        }
        Matrix matrix = FrameRenderer.obtainMatrix();
        Pair sizeRange = frameStyle.getSizeRange();
        matrix.postScale(scaleX, scaleY);
        // Both members of sizeRange must be Integers; any other type throws ClassCastException on
        // these casts.
        matrix.postTranslate(paramRect.left - ((scaledWidth - paramRect.width()) / 2) + ((Integer) sizeRange.first).intValue() * scaleX, paramRect.top - ((scaledHeight - paramRect.height()) / 2) + ((Integer) sizeRange.second).intValue() * scaleY);
        FrameRenderer.drawBitmapMatrixDefault(paramCanvas, bitmap, matrix);
    }

    // Type 0 draws the logo bitmap in the corner, any other type the VIP badge; the watermark is drawn in both cases.
    public static void drawBranding(Context paramContext, Canvas paramCanvas, Rect badgeRect, Rect watermarkRect, int borderColor, int badgeType) {
        if (badgeType == 0) {
            FrameRenderer.drawBitmapBottomRight(paramCanvas, badgeRect, logoBitmap);
        } else {
            FrameRenderer.drawVipBadge(paramCanvas, badgeRect);
        }

        FrameRenderer.drawWatermark(paramContext, paramCanvas, watermarkRect, borderColor);
    }

    /**
     * Returns {left, top, right, bottom} for a 62.5dp by 27.5dp box anchored at the rect's
     * bottom-right corner. drawVipBadge, vipBadgeRect and expandedVipRect all place the badge from
     * it.
     */
    private static int[] vipBadgeBounds(Rect paramRect) {
        int offsetX = DisplayUtil.dpToPx(62.5f);
        int offsetY = DisplayUtil.dpToPx(27.5f);

        return new int[]{paramRect.right - offsetX, paramRect.bottom - offsetY, paramRect.right, paramRect.bottom};
    }

    private static void drawVipBadge(Canvas paramCanvas, Rect paramRect) {
        if (vipIcon == null) {
            return;
        }

        int[] localRect = vipBadgeBounds(paramRect);
        int left = localRect[0];
        int top = localRect[1];
        int right = localRect[2];
        int bottom = localRect[3];

        vipIcon.setBounds(left, top, right, bottom);
        vipIcon.draw(paramCanvas);
        Paint localPaint = FrameRenderer.obtainPaint();
        localPaint.setColor(Color.WHITE);
        localPaint.setTextSize(28);
        Paint.FontMetricsInt localFontMetricsInt = localPaint.getFontMetricsInt();
        // Centres the text box vertically, since fm.top is negative. Example: top 100, bottom 155,
        // fm.top -30, fm.bottom 8 give (55 - 8 - 30)/2 = 8, so the baseline is 100 + 8 + 30 = 138.
        int baseline = (top + ((bottom - top - localFontMetricsInt.bottom + localFontMetricsInt.top) / 2) - localFontMetricsInt.top);
        localPaint.setTextAlign(Paint.Align.CENTER);
        // The fixed label is centred horizontally because the text align is CENTER and x is the
        // box midpoint.
        paramCanvas.drawText("加入VIP", (left + right) / 2.0f, baseline, localPaint);
    }

    /**
     * Same box that drawVipBadge draws the icon in, returned as floats.
     */
    public static RectF vipBadgeRect(Rect paramRect) {
        int[] localRect = vipBadgeBounds(paramRect);
        return new RectF(localRect[0], localRect[1], localRect[2], localRect[3]);
    }

    /**
     * Draws nothing unless the bitmap is valid, since its size is read before drawBitmapAtPaint.
     */
    private static void drawBitmapBottomRight(Canvas paramCanvas, Rect paramRect, Bitmap paramBitmap) {
        if (!ImageUtils.isValidBitmap(paramBitmap)) {
            return;
        }

        FrameRenderer.drawBitmapAtDefault(paramCanvas, paramBitmap, paramRect.right - paramBitmap.getWidth(), paramRect.bottom - paramBitmap.getHeight());
    }

    /**
     * @param paramRect rect whose bottom-right corner anchors the badge
     * @return badge-sized rect at that corner, enlarged by 5dp on each side
     */
    public static RectF expandedVipRect(Rect paramRect) {
        RectF localRectF = FrameRenderer.vipBadgeRect(paramRect);
        // Re-anchors a box of the badge's size at the rect's bottom-right corner, the same
        // position vipBadgeBounds already gives.
        localRectF = new RectF(paramRect.right - localRectF.width(), paramRect.bottom - localRectF.height(), paramRect.right, paramRect.bottom);
        float widthOffset = -DisplayUtil.dpToPx(5);
        localRectF.inset(widthOffset, widthOffset);
        return localRectF;
    }

    /**
     * Draws a fixed text label just below inputRect in the inverse of borderColor, with a grey
     * drop shadow. Text size is a thirtieth of the width, so a 900px-wide rect gets 30px text.
     */
    public static void drawWatermark(Context paramContext, Canvas paramCanvas, Rect inputRect, int borderColor) {
        int size = inputRect.width() / 30;
        Paint localPaint = FrameRenderer.obtainPaint();
        localPaint.reset();
        localPaint.setColor(ColorUtils.invertColor(borderColor));
        localPaint.setTextSize(size);
        localPaint.setTextAlign(Paint.Align.LEFT);
        localPaint.setShadowLayer(1.0f, 1.0f, 1.0f, 0xff444444);
        // A baseline at bottom + size places the text in the band directly under the rect.
        paramCanvas.drawText("一幅•良框", inputRect.left, (inputRect.bottom + size), localPaint);
    }

    /**
     * Requires both bitmaps to be valid. The top huakaHeight rows of the first bitmap are
     * stretched over the rect grown by the scaled height of the second bitmap, then the second
     * bitmap fills the bottom strip of that grown rect, both tinted with accentColor.
     */
    public static void drawStampedBitmaps(Canvas paramCanvas, Rect paramRect1, FrameStyle paramFrameStyle, Bitmap paramBitmap1, Bitmap paramBitmap2, int accentColor) {
        if (!ImageUtils.isValidBitmap(paramBitmap2)) {
            return;
        }

        if (!ImageUtils.isValidBitmap(paramBitmap1)) {
            return;
        }

        float scale = paramFrameStyle.getHuakaScale(paramRect1);
        int scaledHeight = (int) (paramBitmap2.getHeight() * scale);

        int huakaHeight = paramFrameStyle.getHuakaHeight(paramRect1);

        Rect tmp = FrameRenderer.obtainRect();
        Rect localRect2 = FrameRenderer.obtainSecondRect();
        tmp.set(0, 0, paramBitmap1.getWidth(), huakaHeight);
        // Example: a 40px bitmap with scale 0.5 gives scaledHeight 20, so the destination extends
        // 20px past paramRect on every side.
        localRect2.set(paramRect1.left - scaledHeight, paramRect1.top - scaledHeight, paramRect1.right + scaledHeight, paramRect1.bottom + scaledHeight);
        FrameRenderer.drawBitmapWithPaint(paramCanvas, paramBitmap1, tmp, localRect2, accentColor);
        tmp.set(0, 0, paramBitmap2.getWidth(), paramBitmap2.getHeight());
        // The bottom strip has the height of the scaled second bitmap. The scratch rects survive
        // here because drawBitmapWithPaint does not call obtainRect.
        localRect2.set(localRect2.left, localRect2.bottom - scaledHeight, localRect2.right, localRect2.bottom);
        FrameRenderer.drawBitmapWithPaint(paramCanvas, paramBitmap2, tmp, localRect2, accentColor);
    }

    /**
     * Draws the src part of the bitmap into dst with the shared paint tinted by
     * ColorFilters.applyTint, and skips bitmaps that isValidBitmap rejects.
     */
    private static void drawBitmapWithPaint(Canvas paramCanvas, Bitmap paramBitmap, Rect paramRect1, Rect paramRect2, int color) {
        if (!ImageUtils.isValidBitmap(paramBitmap)) {
            return;
        }

        Paint localPaint = FrameRenderer.obtainPaint();
        ColorFilters.applyTint(color, localPaint);
        paramCanvas.drawBitmap(paramBitmap, paramRect1, paramRect2, localPaint);
    }

    /**
     * Same tint rule as drawBitmapWithPaint, but draws the whole bitmap with its top-left corner
     * at x, y.
     */
    public static void drawBitmapAt(Canvas paramCanvas, Bitmap paramBitmap, float x, float y, int color) {
        if (!ImageUtils.isValidBitmap(paramBitmap)) {
            return;
        }

        Paint localPaint = FrameRenderer.obtainPaint();
        ColorFilters.applyTint(color, localPaint);
        paramCanvas.drawBitmap(paramBitmap, x, y, localPaint);
    }

    public static void drawBitmapAtDefault(Canvas paramCanvas, Bitmap paramBitmap, float x, float y) {
        FrameRenderer.drawBitmapAtPaint(paramCanvas, paramBitmap, x, y, FrameRenderer.obtainPaint());
    }

    /**
     * Tinted variant of drawBitmapMatrixPaint, with the same validity check.
     */
    static void drawBitmapMatrix(Canvas paramCanvas, Bitmap paramBitmap, Matrix paramMatrix, int color) {
        if (!ImageUtils.isValidBitmap(paramBitmap)) {
            return;
        }

        Paint localPaint = FrameRenderer.obtainPaint();
        ColorFilters.applyTint(color, localPaint);
        paramCanvas.drawBitmap(paramBitmap, paramMatrix, localPaint);
    }

    /**
     * Draws with a freshly reset shared paint, so any shader, filter or shadow left on it by the
     * caller is gone.
     */
    public static void drawBitmapMatrixDefault(Canvas paramCanvas, Bitmap paramBitmap, Matrix paramMatrix) {
        FrameRenderer.drawBitmapMatrixPaint(paramCanvas, paramBitmap, paramMatrix, FrameRenderer.obtainPaint());
    }

    public static void drawBitmapAtPaint(Canvas paramCanvas, Bitmap paramBitmap, float x, float y, Paint paramPaint) {
        if (!ImageUtils.isValidBitmap(paramBitmap)) {
            return;
        }

        paramCanvas.drawBitmap(paramBitmap, x, y, paramPaint);
    }

    /**
     * Returns true only when the bitmap passed isValidBitmap and was drawn.
     */
    public static boolean drawBitmapMatrixPaint(Canvas paramCanvas, Bitmap paramBitmap, Matrix paramMatrix, Paint paramPaint) {
        if (!ImageUtils.isValidBitmap(paramBitmap)) {
            return false;
        }

        paramCanvas.drawBitmap(paramBitmap, paramMatrix, paramPaint);
        return true;
    }

    /**
     * Draws two blurred translucent bands along the left and top inner edges, an alpha-30 band and
     * a narrower alpha-20 one on top of it. Example: baseRadius 22 gives widths round(24.2) = 24
     * and 24*5/6 = 20 px.
     */
    public static void drawShadowWedges(Canvas paramCanvas, Rect outer, Rect inner) {
        Paint paint = FrameRenderer.obtainPaint();
        paint.reset();
        paint.setColor(FrameRenderer.shadowAlphaHigh);
        paint.setAntiAlias(true);
        paint.setMaskFilter(FrameRenderer.largeBlur);
        Path path = FrameRenderer.obtainPath();

        int baseOffset = Math.round(FrameRenderer.baseRadius * 1.1f);

        // The outline runs down the outer left edge, across to baseOffset inside, up to about
        // baseOffset below the top, right to inner.right, and back to the outer top-right corner,
        // giving an L-shaped band.
        path.moveTo(outer.left, outer.top);
        path.lineTo(outer.left, outer.bottom);
        path.lineTo(outer.left + baseOffset, inner.bottom);
        path.lineTo(outer.left + baseOffset, outer.top + (int) (baseOffset * Math.tan(Math.toRadians(45))));
        path.lineTo(inner.right, outer.top + (int) (baseOffset * Math.tan(Math.toRadians(45))));
        path.lineTo(outer.right, outer.top);
        path.close();
        paramCanvas.drawPath(path, paint);

        paint.reset();
        paint.setColor(FrameRenderer.shadowAlphaMid);
        paint.setAntiAlias(true);
        paint.setMaskFilter(FrameRenderer.largeBlur);
        path = FrameRenderer.obtainPath();
        // Integer arithmetic, so the second band is the first width times 5/6, rounded down.
        baseOffset = baseOffset * 5 / 6;
        path.moveTo(outer.left, outer.top);
        path.lineTo(outer.left, outer.bottom);
        path.lineTo(outer.left + baseOffset, inner.bottom);
        path.lineTo(outer.left + baseOffset, outer.top + (int) (baseOffset * Math.tan(Math.toRadians(45))));
        path.lineTo(inner.right, outer.top + (int) (baseOffset * Math.tan(Math.toRadians(45))));
        path.lineTo(outer.right, outer.top);
        path.close();
        paramCanvas.drawPath(path, paint);
    }

    /**
     * Fills four trapezoids between outer and inner, one per side, in color scaled to 92 percent
     * brightness.
     */
    public static void drawFoldedEdges(Canvas paramCanvas, Rect outer, Rect inner, int lineWidth, int color) {
        Paint paint = FrameRenderer.obtainPaint();
        paint.reset();
        paint.setColor(color);
        FrameRenderer.applyShadowFilter(paint, 0.92f);
        paint.setStrokeWidth(lineWidth);
        Path path = FrameRenderer.obtainPath();
        paint.setAntiAlias(true);

        // Top side: the outer corners are pulled in 2px and the inner ones 1px, so each trapezoid
        // ends short of the corner points.
        path.moveTo(outer.right - 2, outer.top);
        path.lineTo(inner.right - 1, inner.top);
        path.lineTo(inner.left + 1, inner.top);
        path.lineTo(outer.left + 2, outer.top);
        path.close();

        paramCanvas.drawPath(path, paint);
        path = FrameRenderer.obtainPath();
        paint.setAntiAlias(true);
        path.moveTo(outer.right, outer.top + 2);
        path.lineTo(outer.right, outer.bottom - 2);
        path.lineTo(inner.right, inner.bottom - 1);
        path.lineTo(inner.right, inner.top + 1);
        path.close();
        paramCanvas.drawPath(path, paint);
        path = FrameRenderer.obtainPath();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);
        path.moveTo(outer.right - 2, outer.bottom);
        path.lineTo(outer.left + 2, outer.bottom);
        path.lineTo(inner.left + 1, inner.bottom);
        path.lineTo(inner.right - 1, inner.bottom);
        path.close();
        paramCanvas.drawPath(path, paint);
        path = FrameRenderer.obtainPath();
        paint.setAntiAlias(true);
        path.moveTo(outer.left, outer.top + 2);
        path.lineTo(outer.left, outer.bottom - 2);
        path.lineTo(inner.left, inner.bottom - 1);
        path.lineTo(inner.left, inner.top + 1);
        path.close();
        paramCanvas.drawPath(path, paint);
    }

    /**
     * Chooses the rect for the shadow stack by style: inflated inner for sub-frame styles, shrunk
     * outer for type 34, type 32 or styles with resource ids, and nothing otherwise. Every branch
     * returns false.
     */
    public static boolean drawShadowLayers(Canvas paramCanvas, FrameStyle frameStyle, Rect outer, Rect inner, int baseOffset, int alphaFlag, int[] gradientColors) {
        Paint paint = FrameRenderer.obtainPaint();

        if (frameStyle.hasSubFrames()) {
            // The inflation is baseOffset times the style's scale for inner, minus insetPx, and is
            // passed to CropGeometry with gradientColors.
            Rect expanded = CropGeometry.inflateWithinBounds(inner, (int) (baseOffset * frameStyle.getHuakaScale(inner)) - FrameRenderer.insetPx, gradientColors);
            FrameRenderer.drawShadowStack(paramCanvas, frameStyle, paint, expanded, 0, alphaFlag, FrameRenderer.shadowAlphaMid, FrameRenderer.shadowAlphaHigh, FrameRenderer.shadowAlphaLow);
        } else if (frameStyle.isType34() || frameStyle.isType32()) {
            FrameRenderer.drawShadowStack(paramCanvas, frameStyle, paint, outer, FrameRenderer.insetPx, alphaFlag, FrameRenderer.shadowAlphaMid, FrameRenderer.shadowAlphaHigh, FrameRenderer.shadowAlphaLow);
        } else {
            if (frameStyle.hasResIds()) {
                FrameRenderer.drawShadowStack(paramCanvas, frameStyle, paint, outer, FrameRenderer.insetPx, alphaFlag, FrameRenderer.shadowAlphaMid, FrameRenderer.shadowAlphaHigh, FrameRenderer.shadowAlphaLow);
            }
        }
        return false;
    }

    /**
     * Draws three offset blurred strips in this order: mid alpha at depth 1.2×baseRadius and 56°,
     * high alpha at baseRadius and 40°, low alpha at 1.2×baseRadius and 50°. Later strips are
     * drawn over earlier ones.
     */
    private static void drawShadowStack(Canvas paramCanvas, FrameStyle frameStyle, Paint paramPaint, Rect sourceBounds, int shrinkAmount, int alphaFlag, int midAlpha, int highAlpha, int lowAlpha) {
        // The sub-frame branch passes 0, so its already inflated rect is used unchanged.
        sourceBounds = (shrinkAmount != 0) ? CropGeometry.shrinkRect(sourceBounds, shrinkAmount) : sourceBounds;
        FrameRenderer.drawShadowShape(paramCanvas, frameStyle, paramPaint, sourceBounds, midAlpha, mediumBlur, (int) (FrameRenderer.baseRadius * 1.2f), 56, alphaFlag);
        FrameRenderer.drawShadowShape(paramCanvas, frameStyle, paramPaint, sourceBounds, highAlpha, smallBlur, FrameRenderer.baseRadius, 40, alphaFlag);
        FrameRenderer.drawShadowShape(paramCanvas, frameStyle, paramPaint, sourceBounds, lowAlpha, largeBlur, (int) (FrameRenderer.baseRadius * 1.2f), 50, alphaFlag);
    }

    /**
     * Draws a blurred strip below and to the right of the rect. Its lower-left and top-right edges
     * are pushed down by depth and right by depth / tan(angle). Example: depth 40 and
     * angle 56 give a shift of round(40 / 1.483) = 27px.
     */
    private static void drawShadowShape(Canvas paramCanvas, FrameStyle frameStyle, Paint paramPaint, Rect paramRect, int color, BlurMaskFilter blurFilter, int depth, int angle, int alphaFlag) {
        // reset clears the previous strip's colour and mask filter before this strip is set up.
        paramPaint.reset();
        paramPaint.setColor(color);
        FrameRenderer.applyMaskFilter(paramPaint, blurFilter);

        int shiftX = (int) Math.round(depth / Math.tan(Math.toRadians(angle)));
        int shiftY = depth;

        Path localPath = FrameRenderer.obtainPath();
        int bottomRightY = paramRect.bottom + shiftY;
        int bottomRightX = paramRect.right + shiftX;

        localPath.moveTo(paramRect.left, paramRect.bottom);
        localPath.lineTo(paramRect.left + shiftX, paramRect.bottom + shiftY);
        localPath.lineTo(bottomRightX, bottomRightY);
        localPath.lineTo(paramRect.right + shiftX, paramRect.top + shiftY);
        localPath.lineTo(paramRect.right, paramRect.top);
        localPath.lineTo(paramRect.right, paramRect.bottom);
        localPath.close();

        paramPaint.setAntiAlias(true);

        // When alphaFlag is positive or the style has sub-frames, a small notch is cut from the
        // strip's outer bottom-right corner.
        if (alphaFlag > 0 || frameStyle.hasSubFrames()) {
            localPath.op(FrameRenderer.shadowCornerPath(bottomRightX, bottomRightY), Path.Op.DIFFERENCE);
        }

        paramCanvas.drawPath(localPath, paramPaint);
    }

    /**
     * Builds a four-point notch at (x, y) reaching tickSize up and left, in the shared tmpPath,
     * which the next call overwrites.
     */
    private static Path shadowCornerPath(int x, int y) {
        FrameRenderer.tmpPath.reset();

        FrameRenderer.tmpPath.moveTo(x, y);
        FrameRenderer.tmpPath.lineTo(x, y - 2);
        FrameRenderer.tmpPath.lineTo(x - FrameRenderer.tickSize, y - FrameRenderer.tickSize);
        FrameRenderer.tmpPath.lineTo(x - 2, y);
        FrameRenderer.tmpPath.close();

        return FrameRenderer.tmpPath;
    }

    /**
     * Fills with a three-stop gradient built from the colour, an HSV-adjusted version and a
     * reverse-adjusted version, reusing shaderCache while the rect and colour match.
     */
    private static void applyGradientShader(Paint paramPaint, int color, Rect paramRect) {
        if ((shaderCache == null) || (!shaderCache.matches(paramRect.left, paramRect.top, paramRect.right, paramRect.bottom, color))) {
            shaderCache = new ColorGradient(paramRect.left, paramRect.top, paramRect.right, paramRect.bottom, ColorUtils.adjustHsv(color, 0.6f), ColorUtils.adjustHsvReversed(color, 0.5f), color);
        }

        paramPaint.setShader(shaderCache);
    }

    private static void applyMaskFilter(Paint paramPaint, BlurMaskFilter blurFilter) {
        if (paramPaint == null || blurFilter == null) {
            return;
        }

        paramPaint.setMaskFilter(blurFilter);
    }

    /**
     * A full ARGB colour, not an alpha value. drawInvertedFill paints it outside the crop rect, it
     * starts transparent, and setAlpha is the only writer.
     */
    private static int alpha = 0;
    /**
     * Draws the dashed crop frame, darkens everything in paramRect2 outside it, then adds corner
     * dots, or centre guides when CropGeometry reports a centre flag.
     */
    private static void drawFrameLayers(Canvas paramCanvas, Rect paramRect1, Rect paramRect2, int flag) {
        FrameRenderer.drawDashedFrame(paramCanvas, paramRect1);

        FrameRenderer.drawInvertedFill(paramCanvas, paramRect1, paramRect2);

        if (!CropGeometry.isCenterFlag(flag)) {
            drawCornerDots(paramCanvas, paramRect1);
        } else {
            drawGuides(paramCanvas, paramRect2, paramRect1);
        }
    }

    /**
     * Dot radius comes from UiHelper's small spacing, centred exactly on each corner, so half of
     * each dot lies outside the rect.
     */
    private static void drawCornerDots(Canvas canvas, Rect rect) {
        Paint paint = FrameRenderer.obtainPaint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(FrameRenderer.currentColor());

        float circleRadius = UiHelper.getSmallSpacing();
        canvas.drawCircle(rect.right, rect.bottom, circleRadius, paint);
        canvas.drawCircle(rect.right, rect.top, circleRadius, paint);
        canvas.drawCircle(rect.left, rect.top, circleRadius, paint);
        canvas.drawCircle(rect.left, rect.bottom, circleRadius, paint);
    }

    /**
     * Draws two segments at rect1's centre x, from y = 0 down to rect2's top and from rect2's
     * bottom to rect1's bottom, leaving rect2 itself clear.
     */
    private static void drawVerticalGuide(Canvas canvas, Rect rect1, Rect rect2) {
        Paint paint = FrameRenderer.obtainLinePaint();
        canvas.drawLine(rect1.centerX(), 0, rect1.centerX(), rect2.top, paint);
        canvas.drawLine(rect1.centerX(), rect2.bottom, rect1.centerX(), rect1.bottom, paint);
    }

    /**
     * Same as drawVerticalGuide, turned horizontal: segments at rect1's centre y on either side of
     * rect2.
     */
    private static void drawHorizontalGuide(Canvas canvas, Rect rect1, Rect rect2) {
        Paint paint = FrameRenderer.obtainLinePaint();
        canvas.drawLine(0, rect1.centerY(), rect2.left, rect1.centerY(), paint);
        canvas.drawLine(rect2.right, rect1.centerY(), rect1.right, rect1.centerY(), paint);
    }

    /**
     * Accent-coloured paint for guide lines at hairline width. drawLine ignores the fill style, so
     * no stroke style is needed.
     */
    private static Paint obtainLinePaint() {
        Paint paint = FrameRenderer.obtainPaint();
        paint.setColor(FrameRenderer.currentColor());
        paint.setStrokeWidth(FrameRenderer.hairlineWidth);

        return paint;
    }

    /**
     * Takes a fresh line paint and widens it to 2px for drawGridLines.
     */
    private static Paint obtainThickLinePaint() {
        Paint paint = FrameRenderer.obtainLinePaint();
        paint.setStrokeWidth(2);
        return paint;
    }

    /**
     * Flag 2 draws a vertical line at x = centerX and flag 4 a horizontal line at y = centerY.
     * Each runs to twice the other coordinate, which covers the full extent when that coordinate
     * is the centre.
     */
    public static void drawGridLines(Canvas paramCanvas, long flags, int centerX, int centerY) {
        if (PersistUtil.hasFlag(flags, 2L)) {
            paramCanvas.drawLine(centerX, 0, centerX, 2 * centerY, FrameRenderer.obtainThickLinePaint());
        }

        if (PersistUtil.hasFlag(flags, 4L)) {
            paramCanvas.drawLine(0, centerY, 2 * centerX, centerY, FrameRenderer.obtainThickLinePaint());
        }
    }

    /**
     * Outlines the rect with a dashed stroke in the accent colour.
     */
    private static void drawDashedFrame(Canvas paramCanvas, Rect paramRect) {
        Paint paint = FrameRenderer.obtainPaint();
        paint.setColor(FrameRenderer.currentColor());
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(FrameRenderer.borderWidth);
        paint.setPathEffect(FrameRenderer.dashEffect);

        paramCanvas.drawRect(paramRect, paint);
    }

    private static int currentColor() {
        return UiHelper.getAccentColor();
    }

    /**
     * Clipping rect1 out before filling rect2 paints the overlay only around the crop area.
     * restore undoes the clip so later drawing is unaffected.
     */
    private static void drawInvertedFill(Canvas paramCanvas, Rect rect1, Rect rect2) {
        Paint paintObj = FrameRenderer.obtainPaint();
        paintObj.setStyle(Paint.Style.FILL);

        paramCanvas.save();
        paintObj.setColor(FrameRenderer.alpha);

        ViewUtil.clipRectSafe(paramCanvas, rect1, Region.Op.DIFFERENCE);
        paramCanvas.drawRect(rect2, paintObj);
        paramCanvas.restore();
    }

    /**
     * Draws a guide only when the two centres are within SocialDimens.smallSpacing on that axis.
     * Example: centre y values 500 and 503 with spacing 8 draw the horizontal guide.
     */
    public static void drawGuides(Canvas paramCanvas, Rect rect1, Rect rect2) {
        int threshold = SocialDimens.smallSpacing;

        if (Math.abs(rect1.centerY() - rect2.centerY()) < threshold) {
            FrameRenderer.drawHorizontalGuide(paramCanvas, rect1, rect2);
        }

        if (Math.abs(rect1.centerX() - rect2.centerX()) < threshold) {
            FrameRenderer.drawVerticalGuide(paramCanvas, rect1, rect2);
        }
    }

    /**
     * Draws nothing unless CropGeometry reports a resize flag. The frame uses outer for flag 64 or
     * an edge flag and inner otherwise, copied into a scratch rect first.
     */
    public static void drawSnapGuide(Canvas paramCanvas, Rect rect1, Rect outer, Rect inner, int alphaFlag) {
        if (CropGeometry.isResizeFlag(alphaFlag)) {
            Rect tmp = FrameRenderer.obtainRect();
            tmp.set(FrameRenderer.isSpecialFlag(alphaFlag) ? outer : inner);

            FrameRenderer.drawFrameLayers(paramCanvas, tmp, rect1, alphaFlag);
        }
    }

    /**
     * True for 64 or any edge flag as CropGeometry defines it.
     */
    private static boolean isSpecialFlag(int flag) {
        return 64 == flag || CropGeometry.isEdgeFlag(flag);
    }

    /**
     * ArgbEvaluator blends packed colour ints channel by channel, so the values must be boxed
     * Integers.
     */
    public static ValueAnimator createArgbAnimator(long duration, Object... values) {
        return ValueAnimator.ofObject(new ArgbEvaluator(), values).setDuration(duration);
    }

    /**
     * The returned animator is already started with the scaled default duration.
     */
    public static ValueAnimator createColorAnimator(int fromColor, int toColor) {
        ValueAnimator localValueAnimator = FrameRenderer.createArgbAnimator(ScaledSizes.animationDuration(), Integer.valueOf(fromColor), Integer.valueOf(toColor));
        localValueAnimator.start();
        return localValueAnimator;
    }

    /**
     * Only writer of the overlay colour. Callers apply animator values through here, because the
     * animators below never set the field themselves.
     */
    public static void setAlpha(int color) {
        FrameRenderer.alpha = color;
    }

    /**
     * Animates from the current overlay colour to transparent. The duration is set to the fade
     * duration, then start is called on the already started animator.
     */
    public static ValueAnimator fadeOutAnimator() {
        ValueAnimator localValueAnimator = createColorAnimator(alpha, 0).setDuration(ScaledSizes.fadeDuration());
        localValueAnimator.start();
        return localValueAnimator;
    }

    /**
     * Animates from transparent to the translucent black shadowColor over the fade duration.
     */
    public static ValueAnimator fadeInAnimator() {
        ValueAnimator localValueAnimator = FrameRenderer.createColorAnimator(0, FrameRenderer.shadowColor).setDuration(ScaledSizes.fadeDuration());
        localValueAnimator.start();
        return localValueAnimator;
    }

    /**
     * Hidden when the item is empty or its display text is not a path inside the scene directory.
     */
    public static boolean shouldHide(Context paramContext, EditableTransitionDrawable paramEditableTransitionDrawable) {
        return isEmptyItem( paramEditableTransitionDrawable) || !isInAppDirectory(paramContext, paramEditableTransitionDrawable);
    }

    public static boolean isInAppDirectory(Context paramContext, EditableTransitionDrawable paramEditableTransitionDrawable) {
        return FrameRenderer.isPathInAppDir(paramContext, FrameRenderer.pathOf( paramEditableTransitionDrawable));
    }

    /**
     * A plain prefix match on the scene directory's absolute path. Null or empty strings are never
     * in it.
     */
    public static boolean isPathInAppDir(Context paramContext, String paramString) {
        if (TextUtils.isEmpty(paramString))
            return false;

        return paramString.startsWith(FilePaths.getSceneDir(paramContext).getAbsolutePath());
    }

    public static String labelOf(GradientItem paramGradientItem) {
        return paramGradientItem != null ? String.valueOf(paramGradientItem.itemId) : "";
    }

    /**
     * The item's display text serves as its file path. A null item or null text gives "".
     */
    public static String pathOf(EditableTransitionDrawable paramEditableTransitionDrawable) {
        if (paramEditableTransitionDrawable == null)
            return "";

        String str = paramEditableTransitionDrawable.getDisplayText();
        return str != null ? str : "";
    }

    /**
     * Returns false on API 17. On API 14–15 it is true only for software canvases, and true on
     * every other level.
     */
    public static boolean supportsShadowLayer(Canvas paramCanvas) {
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR1)
            return false;

        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) && (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1))
            return !paramCanvas.isHardwareAccelerated();

        return true;
    }
    public static void drawOrnamentRow(Canvas canvas, int style, List<Integer> colors, Rect frameRect, Rect borderRect, Rect bounds) {
        // bounds is emptied first, so a caller sees an empty rect when nothing is drawn: style -1,
        // no colours, or a style other than 12, 4, 17 and 1.
        bounds.setEmpty();

        if (style == -1) {
            return;
        }

        if (AppUtils.isEmpty(colors)) {
            return;
        }

        if (style == 12) {
            drawSwatchBar(canvas, colors, frameRect, bounds);
        } else if (style == 4) {
            drawBarRow(canvas, colors, frameRect, borderRect, bounds);
        } else if (style == 17) {
            drawDotRow(canvas, colors, frameRect, borderRect, false, bounds);
        } else if (style == 1) {
            drawDotRow(canvas, colors, frameRect, borderRect, true, bounds);
        }
    }

    /**
     * Dot size is a tenth of dim's shorter side, with a quarter-size gap, negated when isVertical
     * so the dots overlap. Example: 400x300 gives size 30 and gap 7 (or -7).
     */
    private static void drawDotRow(Canvas canvas, List<Integer> colors, Rect frameRect, Rect dim, boolean isVertical, Rect bounds) {
        int dotSize = Math.min(dim.width(), dim.height()) / 10;
        int gap = dotSize / 4;

        if (isVertical) {
            gap = -1 * gap;
        }

        // With room on the right but not below, the dots go in a column to the right. In every
        // other case they go in a row below.
        boolean nearRight = frameRect.right - dim.right <= 2 * dotSize;
        boolean nearBottom = frameRect.bottom - dim.bottom <= 2 * dotSize;

        if (!nearRight && nearBottom) {
            drawDotColumnRight(canvas, colors, dim, frameRect.right, dotSize, gap, bounds);
        } else {
            drawDotRowBelow(canvas, colors, dim, dotSize, gap, bounds);
        }
    }

    private static void drawDotRowBelow(Canvas canvas, List<Integer> colors, Rect dim, int size, int gap, Rect bounds) {
        int radius = size / 2;
        // Centres sit one dot size plus a radius below dim, leaving a one-dot gap under the rect.
        int cy = dim.bottom + size + radius;
        int count = colors.size();
        // Centres the run horizontally. Example: 3 dots of 30 with gap 7 span 104, so left =
        // centerX - 52 and the centres are at left+15, +52 and +89.
        int left = dim.centerX() - (size * count + gap * (count - 1)) / 2;

        Paint p = FrameRenderer.obtainPaint();
        p.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColorGray);

        int cx = left + radius;
        for (int i = 0; i < count; i++) {
            p.setColor(colors.get(i));

            if (i > 0) {
                cx += size + gap;
            }

            canvas.drawCircle(cx, cy, radius, p);
            unionDotBounds(bounds, cx, cy, radius);
        }
    }

    private static void drawDotColumnRight(Canvas canvas, List<Integer> colors, Rect dim, int rightLimit, int size, int gap, Rect bounds) {
        int radius = size / 2;
        // drawDotRow calls this only when the right margin exceeds 2*size, so there this is false
        // and the column's right edge lands at dim.right + 2*size.
        boolean near = rightLimit - dim.right < size * 2;
        int cx = near ? rightLimit : dim.right + size * 2;
        cx -= radius;
        int count = colors.size();
        // Centres the column vertically with the same total-length formula as the row.
        int top = dim.centerY() - (size * count + gap * (count - 1)) / 2;

        Paint p = FrameRenderer.obtainPaint();
        p.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColorGray);

        int cy = top + radius;
        for (int i = 0; i < count; i++) {
            p.setColor(colors.get(i));

            if (i > 0) {
                cy += size + gap;
            }

            canvas.drawCircle(cx, cy, radius, p);
            unionDotBounds(bounds, cx, cy, radius);
        }
    }

    /**
     * Grows bounds to cover the dot's square. An empty bounds is replaced outright, so the first
     * dot sets it.
     */
    private static void unionDotBounds(Rect bounds, int cx, int cy, int radius) {
        int left = cx - radius;
        int top = cy - radius;
        int right = cx + radius;
        int bottom = cy + radius;

        if (bounds.isEmpty()) {
            bounds.set(left, top, right, bottom);
            return;
        }
        if (bounds.left > left) {
            bounds.set(left, bounds.top, bounds.right, bounds.bottom);
        }
        if (bounds.top > top) {
            bounds.set(bounds.left, top, bounds.right, bounds.bottom);
        }
        if (bounds.right < right) {
            bounds.set(bounds.left, bounds.top, right, bounds.bottom);
        }
        if (bounds.bottom < bottom) {
            bounds.set(bounds.left, bounds.top, bounds.right, bottom);
        }
    }

    private static void drawBarRow(Canvas canvas, List<Integer> colors, Rect frameRect, Rect borderRect, Rect bounds) {
        // Swatch size is a tenth of borderRect's shorter side. The swatches go in a row above when
        // there is more than two sizes of room above and no more than that to the left, otherwise
        // in a column to the left.
        int size = Math.min(borderRect.width(), borderRect.height()) / 10;
        boolean farAbove = borderRect.top - frameRect.top > 2 * size;
        boolean farLeft = borderRect.left - frameRect.left > 2 * size;

        if (farAbove && !farLeft) {
            drawSwatchRow(canvas, colors, borderRect, size, size, 0, bounds);
        } else {
            drawSwatchColumn(canvas, colors, borderRect, size, size, 0, bounds);
        }
    }

    private static void drawSwatchRow(Canvas canvas, List<Integer> colors, Rect dim, int size, int padding, int gap, Rect bounds) {
        int count = colors.size();
        // The strip sits one padding above dim and is one padding tall. The row starts a third of
        // its length left of dim.left; for example, 4 swatches of 30 span 120 and start 40px left.
        int bottom = dim.top - padding;
        int top = bottom - padding;
        int left = dim.left - (size * count + gap * (count - 1)) / 3;

        // With gaps under 2px, which includes the 0 from drawBarRow, one shadowed rect under the
        // whole row is drawn first and the swatches get no shadow of their own. Wider gaps shadow
        // each swatch.
        boolean hasShadow = gap < Math.max(shadowDx, shadowDy);
        if (hasShadow) {
            Rect r = FrameRenderer.obtainRect();
            r.set(left, top, left + size * count + gap * (count - 1), bottom);
            Paint p = FrameRenderer.obtainPaint();
            p.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColorGray);
            canvas.drawRect(r, p);
        }

        for (int i = 0; i < count; i++) {
            Rect r = FrameRenderer.obtainRect();
            int x = left + (size + gap) * i;
            r.set(x, top, x + size, bottom);
            // Rect.union sets bounds to r when bounds is empty, which drawOrnamentRow guarantees
            // for the first swatch.
            bounds.union(r);

            Paint p = FrameRenderer.obtainPaint();
            if (!hasShadow) {
                p.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColorGray);
            }

            p.setColor(colors.get(i));
            canvas.drawRect(r, p);
        }
    }

    private static void drawSwatchColumn(Canvas canvas, List<Integer> colors, Rect dim, int padding, int size, int gap, Rect bounds) {
        int count = colors.size();
        // Column twin of drawSwatchRow: a strip one padding wide, one padding left of dim,
        // starting a third of its length above dim.top.
        int right = dim.left - padding;
        int left = right - padding;
        int top = dim.top - (size * count + gap * (count - 1)) / 3;

        boolean hasShadow = gap < Math.max(shadowDx, shadowDy);
        if (hasShadow) {
            Rect r = FrameRenderer.obtainRect();
            r.set(left, top, right, top + size * count + gap * (count - 1));
            Paint p = FrameRenderer.obtainPaint();
            p.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColorGray);
            canvas.drawRect(r, p);
        }

        for (int i = 0; i < count; i++) {
            Rect r = FrameRenderer.obtainRect();
            int y = top + (size + gap) * i;
            r.set(left, y, right, y + size);
            bounds.union(r);

            Paint p = FrameRenderer.obtainPaint();
            if (!hasShadow) {
                p.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColorGray);
            }

            p.setColor(colors.get(i));
            canvas.drawRect(r, p);
        }
    }

    /**
     * Drop shadow shared by dots and swatches: 1dp radius, 2px right and down, dark grey.
     */
    private static int shadowRadius = DisplayUtil.dpToPx(1);
    private static int shadowDx = 2;
    private static int shadowDy = 2;
    private static int shadowColorGray = 0xff444444;
    /**
     * Shadow for the side bar in drawSwatchBar, cast only to the right (dx 1dp, dy 0).
     */
    private static int barShadowRadius = DisplayUtil.dpToPx(2);
    private static int barShadowDx = DisplayUtil.dpToPx(1);
    private static int barShadowColor = 0xff444444;

    /**
     * Draws a vertical bar barWidth wide at the canvas left from y 0 to frameRect.bottom, then
     * splits it into equal bands, one per colour, and reports the bar as bounds.
     */
    private static void drawSwatchBar(Canvas canvas, List<Integer> colors, Rect frameRect, Rect bounds) {
        Paint p = FrameRenderer.obtainPaint();
        int count = colors.size();
        Rect r = FrameRenderer.obtainRect();
        r.set(0, 0, barWidth, frameRect.bottom);
        p.setShadowLayer(barShadowRadius, barShadowDx, 0, barShadowColor);
        canvas.drawRect(r, p);

        bounds.set(r);
        // Integer division leaves any remainder rows at the bottom uncovered by bands. Example:
        // height 1000 and 3 colours give bands of 333 ending at 999.
        int h = frameRect.height() / count;

        for (int i = 0; i < count; i++) {
            Rect rr = FrameRenderer.obtainSecondRect();
            rr.set(0, h * i, barWidth, h * i + h);
            // reset clears the shadow layer, so only the base bar casts a shadow and the bands are
            // flat.
            p.reset();
            p.setColor(colors.get(i));
            canvas.drawRect(rr, p);
        }
    }

    /**
     * Width of the swatch side bar, converted from 10dp.
     */
    private static int barWidth = DisplayUtil.dpToPx(10);
}
