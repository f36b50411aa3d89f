/*
 * Draws and edits a stamp inside an Android view: a ring or rounded-rectangle shape, text placed
 * by a numeric layout code, and freehand strokes drawn by touch. On every draw, drawStamp rebuilds
 * the shape, text and stroke paths from stampData, the stroke stacks and the current typeface. It
 * then either fills their combination (yang) or cuts text and strokes out of the filled shape
 * (yin), and paints optional tint and texture shaders on top. Art vector drawables, when both are
 * set, replace the plain shape. Size changes and the text or data setters must recompute stampRect
 * first, then the vector bounds, then restore saved strokes. getStampData and exportBitmap turn
 * the current state back into a saved record or a cropped bitmap.
 */
package com.privetra.stamp.edit;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.LightingColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.LongSparseArray;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;

import io.reactivex.subjects.PublishSubject;
import com.privetra.common.image.BitmapUtils;
import com.privetra.common.image.ColorUtils;
import com.privetra.common.image.ViewCapture;
import com.privetra.common.util.AppUtils;
import com.privetra.common.util.DisplayUtil;
import com.privetra.common.util.PersistUtil;
import com.privetra.w.mesh.BitmapMeshEffect;
import com.privetra.saving.SavingStampX;
import com.privetra.stamp.R;
import com.privetra.stamp.curve.CurveGeometry;
import com.privetra.stamp.curve.RingPathBuilder;
import com.privetra.stamp.edit.entity.ArtStamp;
import com.privetra.stamp.edit.entity.PathBundle;
import com.privetra.stamp.edit.entity.StampPaths;
import com.privetra.typeface.FontLoader;
import com.privetra.typeface.PathTypeface;
import com.privetra.typeface.TypefaceRegistry;
import com.sdsmdg.harjot.vectormaster.joey.VectorPathDrawable;

import java.util.Stack;

public class CustomStampViewArt extends View {

    /**
     * Emits true when a stroke is committed in endStroke and at the end of setData; observers get
     * it through getDrawAction.
     */
    private final PublishSubject<Boolean> drawAction = PublishSubject.create();
    /**
     * One shader per drawable resource id, so cycling back to a texture reuses the scaled bitmap
     * instead of decoding it again; a reused shader only gets a new random rotation.
     */
    private LongSparseArray<BitmapShader> shaderCache = new LongSparseArray<>();
    /**
     * Committed strokes, newest on top; only these and currentStroke are drawn and saved.
     * redoStack holds strokes popped by undo until redo pushes them back.
     */
    private final Stack<PathBundle> undoStack = new Stack<>();
    private final Stack<PathBundle> redoStack = new Stack<>();
    /**
     * Square stamp area centered in the view, set by updateLayout and narrowed for some layouts;
     * the shape path, vector bounds, saved stroke coordinates and animation target all derive from
     * it.
     */
    private RectF stampRect = new RectF();
    private Rect viewRect = new Rect();
    /**
     * Scratch rectangle reused by expandRect; roundPath below is likewise reused by getRoundPath.
     */
    private RectF expandedRect = new RectF();
    private final Path roundPath = new Path();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float lastTouchX;
    private float lastTouchY;
    private boolean hasMoved = false;
    private int color = ColorUtils.getColorRes(R.color.stamp_red);
    /**
     * dp sizes converted to pixels: textSizeInset is subtracted from the view's short side to get
     * the text size, padding is kept around the stamp, strokeWidth is the outline width, and
     * freehand strokes use two thirds of it.
     */
    private final int textSizeInset = DisplayUtil.dpToPx(134);
    private final int padding = DisplayUtil.dpToPx(67);
    private final int strokeWidth = DisplayUtil.dpToPx(10);
    /**
     * Each row pairs a tint drawable with a texture drawable. Row 0 holds zeros, which applyShader
     * treats as no shader, so that row draws the stamp without overlays.
     */
    private final int[][] shaderResources =
            {{0, 0},
                    {R.drawable.s_r_1, R.drawable.s_w_1},
                    {R.drawable.s_r_2, R.drawable.s_w_2},
            };
    /**
     * Starts at 1 so the nextShader call in init advances it to row 2; the index always wraps
     * modulo the row count.
     */
    private int shaderIndex = 1;
    /**
     * Set when a gesture starts outside the stamp bounds; the move and up events of that gesture
     * then skip stroke handling.
     */
    private boolean outsideTouch;
    private final TypefaceRegistry typefaceManager = new TypefaceRegistry(0);

    //Vector drawables for art stamps.
    private VectorPathDrawable yangDrawable, yinDrawable;

    private final CurveGeometry shapeHelper = new CurveGeometry();
    private final Path strokesPath = new Path();
    private final Path strokeFillPath = new Path();
    private final Path rectPath = new Path();
    private final Path outlinePath = new Path();
    private final Path circlePath = new Path();
    private final Path unionPath = new Path();
    /**
     * Stroke the finger is drawing now; endStroke copies it into undoStack and resets it.
     */
    private final PathBundle currentStroke = new PathBundle();
    /**
     * Per-character layer paths filled by buildTextPaths and merged for drawing.
     */
    private final StampPaths textPathSet = new StampPaths();
    private final Rect textBounds = new Rect();
    /**
     * Drawn over the whole view with the tint shader; updateTintFilter recolors it to the stamp
     * color.
     */
    private final Paint tintPaint = new Paint();
    private final Paint texturePaint = new Paint(Paint.ANTI_ALIAS_FLAG
            | Paint.FILTER_BITMAP_FLAG
            | Paint.DITHER_FLAG);
    /**
     * DST_OUT keeps the destination only where the source is transparent, so drawing the texture
     * with it removes the texture's opaque parts from an exported bitmap.
     */
    private final PorterDuffXfermode eraseXfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);
    /**
     * Model being edited. Text, layout code, yang flag and round-shape factor are read from it on
     * every draw, and setData replaces it with a clone.
     */
    private SavingStampX stampData = new SavingStampX();

    //reusable variable to prevent frequently allocation
    private final Path tempPath = new Path();
    /**
     * Created on first animateToTarget; while it animates, drawStamp paints its frame under the
     * stamp.
     */
    private BitmapMeshEffect animator;

    public CustomStampViewArt(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * The shared strokePaint gets the stamp color and the outline width, and nextShader picks the
     * first tint and texture pair.
     */
    private void init() {
        setFocusable(true);
        setClickable(true);
        strokePaint.setStrokeJoin(Paint.Join.MITER);
        strokePaint.setColor(color);
        applyStroke(strokePaint, strokeWidth);
        textPaint.setTextAlign(Paint.Align.LEFT);
        nextShader();
    }

    /**
     * Advances and wraps the row index, then reapplies both paints. With three rows the sequence
     * is 1 → 2 → 0 → 1. The returned index is what cycleShader passes on and what getStampData
     * stores.
     */
    private int nextShader() {
        shaderIndex++;
        shaderIndex %= shaderResources.length;
        int[] res = shaderResources[shaderIndex];
        applyShader(res[0], tintPaint);
        applyShader(res[1], texturePaint);
        updateTintFilter();
        invalidate();
        return shaderIndex;
    }

    /**
     * reset() clears the paint's shader and color filter first, so a zero id leaves no shader.
     * updateTintFilter must run afterwards to put the tint's color filter back, which nextShader
     * does.
     */
    private void applyShader(int resId, Paint paint) {
        paint.reset();
        if (resId == 0) return;
        BitmapShader shader = shaderCache.get(resId);
        if (shader == null) {
            shader = createShader(BitmapFactory.decodeResource(getContext().getResources(), resId));
            shaderCache.put(resId, shader);
        } else {
            randomizeRotation(shader);
        }
        paint.setShader(shader);
    }

    /**
     * Scales the decoded bitmap so its shorter side equals the screen's short side minus padding
     * on both sides. For example, a 1080 px screen, 200 px padding and a 340 px bitmap give a
     * factor of 680 / 340 = 2. The source is recycled only when scaling produced a new bitmap, and
     * tiles repeat in both directions.
     */
    private BitmapShader createShader(Bitmap bitmap) {
        int screenLen = Math.min(DisplayUtil.screenHeight, DisplayUtil.screenWidth);
        Bitmap b = BitmapUtils.scaleByFactor(bitmap,
                (float) (screenLen - padding * 2) / Math.min(bitmap.getWidth(), bitmap.getHeight()));
        if (bitmap != b)
            BitmapUtils.recycleAll(bitmap);
        BitmapShader shader = new BitmapShader(b,
                Shader.TileMode.REPEAT,
                Shader.TileMode.REPEAT);
        randomizeRotation(shader);
        return shader;
    }

    /**
     * Appends a rotation of 0, 90, 180 or 270 degrees to the shader's current local matrix.
     * Reusing a cached shader therefore adds to earlier rotations instead of starting from zero.
     */
    private void randomizeRotation(BitmapShader shader) {
        Matrix matrix = new Matrix();
        shader.getLocalMatrix(matrix);
        matrix.postRotate(PersistUtil.random.nextInt(4) * 90);
        shader.setLocalMatrix(matrix);
    }

    /**
     * Get current typeface's short path.
     *
     * @return short path.
     */
    String getTypefaceName() {
        return typefaceManager.currentTypeface().getShortPath();
    }

    /**
     * Marks the typeface as current, which offsets and saving read later, and builds the Typeface
     * for textPaint from it.
     */
    void setTypeface(final PathTypeface typeface) {
        typefaceManager.setCurrentTypeface(typeface);
        textPaint.setTypeface(FontLoader.createTypeface(typeface));
        invalidate();
    }

    /**
     * Asks StampHelper for the next variant of the current layout code, stores it and recomputes
     * stampRect, since some codes narrow the stamp.
     */
    int nextLayout() {
        int code = StampHelper.rotateStampVariant(stampData.getStamp_layout());
        stampData.setStamp_layout(code);
        updateLayout();
        invalidate();
        return code;
    }

    /**
     * Exposes nextShader and returns the new row index.
     */
    int cycleShader() {
        return nextShader();
    }

    void cycleTypeface() {
        setTypeface(typefaceManager.nextTypeface());
    }

    private void applyStroke(Paint paint, int strokeWidth) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
    }

    /**
     * Flips between filled (yang) and cut-out (yin) rendering and returns the new state.
     */
    boolean toggleYang() {
        stampData.setStamp_isYang(!stampData.isStamp_isYang());
        invalidate();
        return stampData.isStamp_isYang();
    }

    /**
     * Drops the in-progress stroke, all committed strokes and the redo history. Returns true only
     * if at least one committed stroke existed before.
     */
    boolean clearStrokes() {
        boolean cleared = !undoStack.isEmpty();
        currentStroke.reset();
        undoStack.clear();
        redoStack.clear();
        invalidate();
        return cleared;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Runs only on a real size change. It wipes strokes, recomputes stampRect and the vector
        // bounds, then rebuilds strokes from stampData against the new stampRect; restoring reads
        // stampRect, so it must come last. Strokes that are not in stampData are lost here.
        if (w != oldw || h != oldh) {
            clearStrokes();
            updateLayout();
            updateVectorBounds();
            loadStrokesFrom(stampData);
        }
        if (animator != null)
            animator.onViewSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        // White background on screen; exportBitmap passes its own background color.
        drawStamp(canvas, 0xffffffff, false);
    }

    /**
     * Draws in this order: background, animation frame, shape with text and strokes, tint,
     * texture. With forCapture set and initialColor 0, the texture erases instead of painting.
     */
    private void drawStamp(final Canvas canvas, int initialColor, boolean forCapture) {
        if (stampData == null) return;
        // edgePath is the shared circlePath or rectPath field, so the in-place op calls in the yin
        // branch change it; the next call rebuilds it.
        Path edgePath = getShapePath(stampRect, stampData.getStamp_roundShapeFactor());
        canvas.drawColor(initialColor);
        if (animator != null && animator.isAnimating() && animator.hasBitmap())
            animator.draw(canvas);
        if (stampData.isStamp_isYang()) {
            // fillStrokes also clips the canvas and the clip is never restored. Everything drawn
            // later in this call, including the tint and texture rectangles, stays inside the
            // clipped shape.
            Path stroke = fillStrokes(canvas, strokePaint, edgePath, strokesPath);
            Path text = buildTextPaths(textBounds, textPathSet, textPaint, stampData.getStamp_text());
            Path outline = getStrokeOutline(strokePaint, edgePath);
            // Without drawables the plain shape is used; otherwise the active drawable's path
            // replaces it.
            if (hasNoVectors()) {
                drawStampFill(canvas, strokePaint, null, unionPaths(stroke, text, outline));
            } else {
                // The vector path is shifted by stampRect's top-left corner. Style is switched to
                // FILL because fillStrokes and getStrokeOutline left strokePaint in STROKE style.
                Path f = yangDrawable.getFullPath();
                tempPath.set(f);
                tempPath.offset(stampRect.left, stampRect.top);
                strokePaint.setStyle(Paint.Style.FILL);
                canvas.drawPath(tempPath, strokePaint);
                canvas.drawPath(text, strokePaint);
                canvas.drawPath(stroke, strokePaint);
            }
        } else {
            Path stroke = fillStrokes(canvas, strokePaint, edgePath, strokesPath);
            Path text = buildTextPaths(textBounds, textPathSet, textPaint, stampData.getStamp_text());
            if (hasNoVectors()) {
                // DIFFERENCE removes the text and stroke outlines from the shape, leaving holes
                // through which the background shows.
                edgePath.op(text, Path.Op.DIFFERENCE);
                edgePath.op(stroke, Path.Op.DIFFERENCE);
                drawStampFill(canvas, strokePaint, edgePath, null);
            } else {
                Path p = yinDrawable.getFullPath();
                tempPath.set(p);
                tempPath.offset(stampRect.left, stampRect.top);
                tempPath.op(text, Path.Op.DIFFERENCE);
                tempPath.op(stroke, Path.Op.DIFFERENCE);
                strokePaint.setStyle(Paint.Style.FILL);
                canvas.drawPath(tempPath, strokePaint);
            }
        }
        //把滤镜绘制在最边缘，完全改变效果
        if (tintPaint.getShader() != null)
            canvas.drawRect(viewRect, tintPaint);
        if (texturePaint.getShader() != null) {
            // Only an export with a transparent background erases; the xfermode is cleared again
            // so on-screen draws paint normally.
            boolean erase = forCapture && initialColor == 0;
            if (erase) texturePaint.setXfermode(eraseXfermode);
            canvas.drawRect(viewRect, texturePaint);
            if (erase) texturePaint.setXfermode(null);
        }
    }

    /**
     * Turns the shape border into a filled band strokeWidth wide, so in yang mode the border
     * becomes part of the filled area.
     */
    private Path getStrokeOutline(Paint workPaint, Path edgePath) {
        applyStroke(workPaint, strokeWidth);
        workPaint.getFillPath(edgePath, outlinePath);
        return outlinePath;
    }

    /**
     * Joins the three paths by appending their contours into unionPath, so one drawPath fills them
     * all in a single pass.
     */
    private Path unionPaths(Path p1, Path p2, Path p3) {
        unionPath.reset();
        p2.addPath(p1);
        p2.addPath(p3);
        unionPath.addPath(p1);
        unionPath.addPath(p2);
        unionPath.addPath(p3);
        return unionPath;
    }

    /**
     * Bounds of the current shape path, used for touch hit tests and for the export crop.
     */
    private RectF getEdgeRectF() {
        Path path = getShapePath(stampRect, stampData.getStamp_roundShapeFactor());
        RectF bounds = new RectF();
        path.computeBounds(bounds, true);
        return bounds;
    }

    /**
     * A non-negative factor builds a ring centered in stampRect with radius half its width,
     * truncated to int. A negative factor builds a rounded rectangle. The result is written into
     * circlePath or rectPath.
     */
    private Path getShapePath(RectF stampRect, float factor) {
        return isCircleFactor(factor)
                ? buildCircle(circlePath, (int) (stampRect.width() / 2),
                (int) stampRect.centerX(),
                (int) stampRect.centerY())
                : buildRoundRect(stampRect, rectPath);
    }

    private static Path buildRoundRect(RectF stampRect, Path path) {
        path.reset();
        // Corner radius is one 36th of the shorter side; 680 px gives about 18.9 px.
        float factor = Math.min(stampRect.width(), stampRect.height()) / 36f;
        path.addRoundRect(stampRect, factor, factor, Path.Direction.CCW);
        return path;
    }

    private Path buildCircle(Path path, float radius, int centerX, int centerY) {
        path.reset();
        RingPathBuilder.buildRing(path, shapeHelper, stampData.getStamp_roundShapeFactor(), radius, centerX, centerY);
        return path;
    }

    /**
     * Merges currentStroke and every committed stroke, then turns their outline at two thirds of
     * strokeWidth (integer division, 30 → 20) into a fill path that Path.op can combine. Strokes
     * on the redo stack are left out.
     */
    private Path fillStrokes(Canvas canvas, Paint workPaint, Path edge, Path strokes) {
        applyStroke(workPaint, strokeWidth * 2 / 3);
        strokes.reset();
        strokes.addPath(currentStroke);
        for (PathBundle path : undoStack)
            strokes.addPath(path);
        // Yang clips to the shape itself; yin clips to the shape grown by half strokeWidth on
        // every side.
        if (stampData.isStamp_isYang())
            canvas.clipPath(edge);
        else
            canvas.clipPath(getShapeWithStroke(stampRect, strokeWidth, stampData.getStamp_roundShapeFactor()));
        workPaint.getFillPath(strokes, strokeFillPath);
        return strokeFillPath;
    }

    private Path getShapeWithStroke(RectF stampRect, int strokeSize, float factor) {
        return getRoundPath(expandRect(stampRect, strokeSize), factor);
    }

    /**
     * Grows each side by factor / 2 using integer division, so 30 gives 15 px. The result is
     * written into the shared expandedRect.
     */
    private RectF expandRect(RectF rect, int factor) {
        int value = factor / 2;
        expandedRect.set(rect.left - value,
                rect.top - value,
                rect.right + value,
                rect.bottom + value);
        return expandedRect;
    }

    private Path getRoundPath(RectF stampRect, float factor) {
        return isCircleFactor(factor)
                ? buildCircle(roundPath, (int) (stampRect.width() / 2),
                (int) stampRect.centerX(),
                (int) stampRect.centerY())
                : buildRoundRect(stampRect, roundPath);
    }

    /**
     * Yang fills negative and yin fills edge. Each caller passes null for the other argument, so
     * the yang flag must not change between building the paths and drawing them.
     */
    private void drawStampFill(Canvas canvas, Paint workPaint, Path edge, Path negative) {
        workPaint.setColor(color);
        workPaint.setStyle(Paint.Style.FILL);
        if (stampData.isStamp_isYang())
            canvas.drawPath(negative, workPaint);
        else
            canvas.drawPath(edge, workPaint);
    }

    /**
     * Returns false before the view is measured. Otherwise it centers a square whose side is the
     * short view side minus padding twice: 1080×1500 with 200 px padding gives side 680 and rect
     * (200, 410, 880, 1090). viewRect is set to the full view.
     */
    private boolean updateLayout() {
        final int height = getMeasuredHeight();
        if (height < 1) return false;
        viewRect.set(0, 0, getMeasuredWidth(), height);
        int circleSize = Math.min(height, getMeasuredWidth()) - padding * 2;
        int cx = getMeasuredWidth() / 2;
        int cy = height / 2;
        stampRect.set(cx - circleSize / 2,
                cy - circleSize / 2,
                cx + circleSize / 2,
                cy + circleSize / 2);

        //Without art vectors, layouts 201 and 301 narrow the stamp horizontally.
        if (hasNoVectors() && stampData != null &&
                (stampData.getStamp_layout() == 201 || stampData.getStamp_layout() == 301)) {
            // Each side moves in by half the text size; a 340 px text size moves each side in by
            // 170 px.
            stampRect.inset(getTextSize() / 2f, 0);
        }
        return true;
    }


    /**
     * Short view side minus textSizeInset, halved when the text has more than one character: 1080
     * − 400 = 680 for one character and 340 for "AB". Empty text gets the full value.
     */
    private int getTextSize() {
        int size = Math.min(getMeasuredHeight(), getMeasuredWidth());
        size -= textSizeInset;
        if (TextUtils.isEmpty(stampData.getStamp_text())) return size;
        if (stampData.getStamp_text().length() > 1) size /= 2;
        return size;
    }

    /**
     * Resets every layer, sizes textPaint from getTextSize, then lets the layout code decide which
     * character goes into which layer, at which position and size. Codes not listed leave the
     * layers empty. All layers are finally moved up by 9% of the text size (340 → −30 px), and the
     * merged path is returned.
     */
    private Path buildTextPaths(Rect textBounds, StampPaths paths, Paint textPaint, String text) {
        paths.resetAll();
        if (TextUtils.isEmpty(text)) return paths.getMergedPath();
        float initialTextScale = getTextMargin();
        int length = text.length();
        // Scale and size are set from scratch here because several cases below change them and do
        // not restore them.
        textPaint.setTextScaleX(initialTextScale);
        final int textSize = getTextSize();
        float size = textSize;
        textPaint.setTextSize(size);
        textPaint.getTextBounds(text, 0, length, textBounds);
        int centerX = getMeasuredWidth() / 2;
        // centerX is shifted by a fraction of itself taken from the active drawable; without
        // drawables the shift is zero.
        centerX += (int) (centerX * getXAxisOffset());

        float widthHeightFactor = getWidthHeightFactor();
        // Measured width times the width/height factor. The cases below use it only as a unit for
        // horizontal shifts.
        int textWidth = (int) (textBounds.width() * widthHeightFactor);

        textPaint.setTextScaleX(widthHeightFactor * initialTextScale);
        Paint.FontMetricsInt fontMetrics = textPaint.getFontMetricsInt();
        // Baseline that centers the font's top-to-bottom box vertically. For height 1500, top −300
        // and bottom 80: (1500 − 80 − 300) / 2 + 300 = 860, so the box spans 560 to 940 around
        // 750.
        int baseline = (getMeasuredHeight() - fontMetrics.bottom + fontMetrics.top) / 2 - fontMetrics.top;
        PathTypeface typeface = typefaceManager.currentTypeface();
        // A per-typeface correction; a single character uses the typeface's oneChar multiplier
        // instead of 1.
        int xOffset = (int) (textSize * (length == 1 ? typeface.offset.oneChar : 1) * typeface.offset.xFactor);
        int yOffset = (int) (textSize * typeface.offset.yFactor);

        switch (stampData.getStamp_layout()) {
            // Only the first character is placed.
            case 100: {
                textPaint.getTextPath(text, 0,
                        1, centerX - textWidth / 2f - xOffset,
                        baseline - yOffset,
                        paths.layer1);
            }
            break;
            // The first two characters are stacked, half the measured glyph height above and below
            // the baseline. With drawables they are widened twice and shifted by twice the x
            // offset.
            case 201: {
                float halfHeight = textBounds.height() / 2f;
                if (hasNoVectors()) {
                    float dx = centerX - textWidth / 4f - xOffset;
                    textPaint.getTextPath(text, 0, 1, dx, baseline - halfHeight - yOffset, paths.layer1);
                    textPaint.getTextPath(text, 1, 2, dx, baseline + halfHeight - yOffset, paths.layer2);
                } else {
                    textPaint.setTextScaleX(textPaint.getTextScaleX() * 2);
                    float dx = centerX - textWidth / 2f - xOffset * 2;
                    textPaint.getTextPath(text, 0, 1, dx, baseline - halfHeight - yOffset, paths.layer1);
                    textPaint.getTextPath(text, 1, 2, dx, baseline + halfHeight - yOffset, paths.layer2);
                }
            }
            break;
            // Three characters in one column, via layoutVerticalText, with a wider scale when
            // drawables exist.
            case 301: {
                if (hasNoVectors()) {
                    layoutVerticalText(textPaint, text, centerX - textWidth / 9f - xOffset,
                            textBounds.height(), baseline, paths, 1);
                } else {
                    layoutVerticalText(textPaint, text, centerX - textWidth / 5f - xOffset * 2,
                            textBounds.height(), baseline, paths, 2);
                }
            }
            break;
            // One character is drawn as a double-height glyph next to a normal one; 202 and 203
            // differ only in which character gets the half-width shift.
            case 203: {
                addGlyphPath(textPaint, typeface, text, 0, centerX - xOffset, paths.layer1);
                addGlyphPath(textPaint, typeface, text, 1, centerX - textWidth / 2f - xOffset, paths.layer2);
            }
            break;
            case 202: {
                addGlyphPath(textPaint, typeface, text, 0, centerX - textWidth / 2f - xOffset, paths.layer1);
                addGlyphPath(textPaint, typeface, text, 1, centerX - xOffset, paths.layer2);
            }
            break;
            // Two characters stacked at the center, with the third as a double-height glyph
            // shifted left by a third of textWidth.
            case 303: {
                float dx = centerX - xOffset;
                textPaint.getTextPath(text, 0, 1, dx, baseline - textBounds.height() / 2f - yOffset, paths.layer1);
                textPaint.getTextPath(text, 1, 2, dx, baseline + textBounds.height() / 2f - yOffset, paths.layer2);
                addGlyphPath(textPaint, typeface, text, 2, centerX - textWidth / 3f - xOffset, paths.layer3);
            }
            break;
            // A double-height first glyph at the center, with characters 1 and 2 stacked one
            // textWidth / length to the left.
            case 304: {
                int leftX = centerX - textWidth / length;
                addGlyphPath(textPaint, typeface, text, 0, centerX - xOffset, paths.layer1);
                float dx = leftX - xOffset;
                textPaint.getTextPath(text, 1, 2, dx, baseline - textBounds.height() / 2f - yOffset, paths.layer2);
                textPaint.getTextPath(text, 2, 3, dx, baseline + textBounds.height() / 2f - yOffset, paths.layer3);
            }
            break;
            // Characters 1 and 0 share the top row. Character 2 sits below, widened twice.
            case 302: {
                float dy = baseline - textBounds.height() / 2f - yOffset;
                textPaint.getTextPath(text, 1, 2, centerX - xOffset, dy, paths.layer1);
                float dx = centerX - textWidth / length - xOffset;
                textPaint.getTextPath(text, 0, 1, dx, dy, paths.layer2);
                textPaint.setTextScaleX(textPaint.getTextScaleX() * 2);
                textPaint.getTextPath(text, 2, 3, dx, baseline + textBounds.height() / 2f - yOffset, paths.layer3);
            }
            break;
            // A 2×2 grid filled column by column: characters 0 and 1 in the center column, 2 and 3
            // in the left one. Case 401 below fills the same grid row by row.
            case 402: {
                int leftX = centerX - textWidth / length;
                float top = baseline - textBounds.height() / 2f - yOffset;
                float bottom = baseline + textBounds.height() / 2f - yOffset;
                float dx = centerX - xOffset;
                textPaint.getTextPath(text, 0, 1, dx, top, paths.layer1);
                textPaint.getTextPath(text, 1, 2, dx, bottom, paths.layer2);
                float leftDx = leftX - xOffset;
                textPaint.getTextPath(text, 2, 3, leftDx, top, paths.layer3);
                textPaint.getTextPath(text, 3, 4, leftDx, bottom, paths.layer4);
            }
            break;
            case 401: {
                int leftX = centerX - textWidth / length;
                float top = baseline - textBounds.height() / 2f - yOffset;
                float bottom = baseline + textBounds.height() / 2f - yOffset;
                float dx = centerX - xOffset;
                textPaint.getTextPath(text, 1, 2, dx, top, paths.layer2);
                textPaint.getTextPath(text, 3, 4, dx, bottom, paths.layer4);
                float leftDx = leftX - xOffset;
                textPaint.getTextPath(text, 0, 1, leftDx, top, paths.layer1);
                textPaint.getTextPath(text, 2, 3, leftDx, bottom, paths.layer3);
            }
            break;
            // Character 0 is a double-height glyph; three more sit at two-thirds size with 3/2
            // horizontal scale. That keeps their width but cuts their height, so three rows fit
            // beside it, rowGap apart.
            case 403: {
                addGlyphPath(textPaint, typeface, text, 0, centerX - xOffset, paths.layer1);
                float smallSize = size * 2f / 3f;
                textPaint.setTextSize(smallSize);
                textPaint.setTextScaleX(textPaint.getTextScaleX() * 3f / 2f);
                Paint.FontMetricsInt smallMetrics = textPaint.getFontMetricsInt();
                int smallBaseline = (getMeasuredHeight() - smallMetrics.bottom + smallMetrics.top) / 2 - smallMetrics.top;
                int smallXOffset = (int) (typeface.offset.xFactor * smallSize);
                int smallYOffset = (int) (smallSize * typeface.offset.yFactor);
                float rowGap = textBounds.height() * 2f / 3f;
                float dx = centerX - smallXOffset - textWidth / 4f;
                textPaint.getTextPath(text, 1, 2, dx, smallBaseline - rowGap - smallYOffset, paths.layer2);
                textPaint.getTextPath(text, 2, 3, dx, smallBaseline - smallYOffset, paths.layer3);
                textPaint.getTextPath(text, 3, 4, dx, smallBaseline + rowGap - smallYOffset, paths.layer4);
            }
            break;
            // The same pattern as 403, mirrored: three small characters in the center column, with
            // character 3 as the double-height glyph shifted left.
            case 404: {
                addGlyphPath(textPaint, typeface, text, 3, centerX - xOffset - textWidth / 4f, paths.layer4);
                float smallSize = size * 2f / 3f;
                textPaint.setTextSize(smallSize);
                textPaint.setTextScaleX(textPaint.getTextScaleX() * 3f / 2f);
                Paint.FontMetricsInt smallMetrics = textPaint.getFontMetricsInt();
                int smallBaseline = (getMeasuredHeight() - smallMetrics.bottom + smallMetrics.top) / 2 - smallMetrics.top;
                int smallXOffset = (int) (typeface.offset.xFactor * smallSize);
                int smallYOffset = (int) (smallSize * typeface.offset.yFactor);
                float rowGap = textBounds.height() * 2f / 3f;
                float dx = centerX - smallXOffset;
                textPaint.getTextPath(text, 0, 1, dx, smallBaseline - rowGap - smallYOffset, paths.layer1);
                textPaint.getTextPath(text, 1, 2, dx, smallBaseline - smallYOffset, paths.layer2);
                textPaint.getTextPath(text, 2, 3, dx, smallBaseline + rowGap - smallYOffset, paths.layer3);
            }
            break;
            // Characters 1 and 2 are stacked in the middle. Characters 0 and 3 are drawn at twice
            // the size and a third of the scale on either side, with their offsets halved.
            case 405: {
                float dx = centerX - xOffset - textWidth / 8f;
                textPaint.getTextPath(text, 1, 2, dx, baseline - textBounds.height() / 2f - yOffset, paths.layer2);
                textPaint.getTextPath(text, 2, 3, dx, baseline + textBounds.height() / 2f - yOffset, paths.layer3);
                float largeSize = textSize * 2;
                textPaint.setTextSize(largeSize);
                textPaint.setTextScaleX(textPaint.getTextScaleX() / 3f);
                Paint.FontMetricsInt largeMetrics = textPaint.getFontMetricsInt();
                int largeBaseline = (getMeasuredHeight() - largeMetrics.bottom + largeMetrics.top) / 2 - largeMetrics.top;
                int largeXOffset = (int) (typeface.offset.xFactor * largeSize) / 2;
                int largeYOffset = (int) (largeSize * typeface.offset.yFactor) / 2;
                float largeDx = centerX - largeXOffset;
                float dy = largeBaseline - largeYOffset;
                textPaint.getTextPath(text, 0, 1, largeDx + textWidth / 10f, dy, paths.layer1);
                textPaint.getTextPath(text, 3, 4, largeDx - textWidth / 4f, dy, paths.layer4);
            }
            break;
            // Characters 0 and 1 form the top row. Three more at 85% size form the bottom row.
            case 501: {
                float leftDx = centerX - textWidth / length - xOffset;
                float dy = baseline - textBounds.height() / 2f - yOffset;
                textPaint.getTextPath(text, 0, 1, leftDx, dy, paths.layer1);
                float dx = centerX - xOffset;
                textPaint.getTextPath(text, 1, 2, dx, dy, paths.layer2);
                dy = baseline + textBounds.height() / 2f - yOffset;

                textPaint.setTextSize(size * 0.85f);
                textPaint.setTextScaleX(textPaint.getTextScaleX() * 0.85f);
                textPaint.getTextPath(text, 2, 3, dx - textWidth / 4.9f, dy, paths.layer3);
                textPaint.getTextPath(text, 3, 4, dx - textWidth / 14f, dy, paths.layer4);
                textPaint.getTextPath(text, 4, 5, dx + textWidth / 15f, dy, paths.layer5);
            }
            break;
            // Two characters stacked at full size at the center, with three smaller ones stacked
            // to the left.
            case 502: {
                float dx = centerX - xOffset;
                textPaint.getTextPath(text, 0, 1, dx, baseline - textBounds.height() / 2f - yOffset, paths.layer1);
                textPaint.getTextPath(text, 1, 2, dx, baseline + textBounds.height() / 2f - yOffset, paths.layer2);
                float smallSize = size * 2f / 3f;
                textPaint.setTextSize(smallSize);
                textPaint.setTextScaleX(textPaint.getTextScaleX() * 3f / 2f);
                Paint.FontMetricsInt smallMetrics = textPaint.getFontMetricsInt();
                int smallBaseline = (getMeasuredHeight() - smallMetrics.bottom + smallMetrics.top) / 2 - smallMetrics.top;
                int smallXOffset = (int) (typeface.offset.xFactor * smallSize);
                int smallYOffset = (int) (smallSize * typeface.offset.yFactor);
                float rowGap = textBounds.height() * 2f / 3f;
                float smallDx = centerX - smallXOffset - textWidth / 5f;
                textPaint.getTextPath(text, 2, 3, smallDx, smallBaseline - rowGap - smallYOffset, paths.layer3);
                textPaint.getTextPath(text, 3, 4, smallDx, smallBaseline - smallYOffset, paths.layer4);
                textPaint.getTextPath(text, 4, 5, smallDx, smallBaseline + rowGap - smallYOffset, paths.layer5);
            }
            break;
            // At 90% size, two stacked pairs; character 4 then becomes a tall glyph at twice that
            // size and a third of the scale.
            case 503: {
                float reducedSize = size * 0.9f;
                textPaint.setTextSize(reducedSize);
                textPaint.setTextScaleX(textPaint.getTextScaleX() * 0.9f);
                float top = baseline - textBounds.height() / 2f - yOffset;
                float bottom = baseline + textBounds.height() / 2f - yOffset;
                float dx = centerX - xOffset - textWidth / 10f;
                textPaint.getTextPath(text, 2, 3, dx, top, paths.layer3);
                textPaint.getTextPath(text, 3, 4, dx, bottom, paths.layer4);
                float halfDx = centerX - (int) (typeface.offset.xFactor * size) / 2;
                float rightDx = halfDx + textWidth / 20f;
                textPaint.getTextPath(text, 0, 1, rightDx, top, paths.layer1);
                textPaint.getTextPath(text, 1, 2, rightDx, bottom, paths.layer2);
                float largeSize = reducedSize * 2f;
                textPaint.setTextSize(largeSize);
                textPaint.setTextScaleX(textPaint.getTextScaleX() / 3f);
                Paint.FontMetricsInt largeMetrics = textPaint.getFontMetricsInt();
                textPaint.getTextPath(text, 4, 5, halfDx - textWidth / 5f,
                        (getMeasuredHeight() - largeMetrics.bottom + largeMetrics.top) / 2 - largeMetrics.top
                                - (int) (largeSize * typeface.offset.yFactor) / 2, paths.layer5);
            }
            break;
            // Six characters in three columns of two at 90% size. Here consecutive characters
            // share a column; case 601 puts consecutive characters in the same row.
            case 602: {
                textPaint.setTextSize(size * 0.9f);
                textPaint.setTextScaleX(textPaint.getTextScaleX() * 0.9f);
                float top = baseline - textBounds.height() / 2f - yOffset;
                float bottom = baseline + textBounds.height() / 2f - yOffset;
                float dx = centerX - xOffset - textWidth / 15f;
                textPaint.getTextPath(text, 2, 3, dx, top, paths.layer3);
                textPaint.getTextPath(text, 3, 4, dx, bottom, paths.layer4);
                float halfDx = centerX - (int) (typeface.offset.xFactor * size) / 2;
                textPaint.getTextPath(text, 0, 1, halfDx + textWidth / 21f, top, paths.layer1);
                textPaint.getTextPath(text, 1, 2, halfDx + textWidth / 20f, bottom, paths.layer2);
                textPaint.getTextPath(text, 4, 5, halfDx - textWidth / 5.4f, top, paths.layer5);
                textPaint.getTextPath(text, 5, 6, halfDx - textWidth / 5.5f, bottom, paths.layer6);
            }
            break;
            case 601: {
                textPaint.setTextSize(size * 0.9f);
                textPaint.setTextScaleX(textPaint.getTextScaleX() * 0.9f);
                float top = baseline - textBounds.height() / 2f - yOffset;
                float bottom = baseline + textBounds.height() / 2f - yOffset;
                float dx = centerX - xOffset - textWidth / 15f;
                textPaint.getTextPath(text, 1, 2, dx, top, paths.layer2);
                textPaint.getTextPath(text, 4, 5, dx, bottom, paths.layer5);
                float halfDx = centerX - (int) (typeface.offset.xFactor * size) / 2;
                textPaint.getTextPath(text, 2, 3, halfDx + textWidth / 21f, top, paths.layer3);
                textPaint.getTextPath(text, 5, 6, halfDx + textWidth / 20f, bottom, paths.layer6);
                textPaint.getTextPath(text, 0, 1, halfDx - textWidth / 5.4f, top, paths.layer1);
                textPaint.getTextPath(text, 3, 4, halfDx - textWidth / 5.5f, bottom, paths.layer4);
            }
            break;
            // All six characters at two-thirds size in two columns of three rows: 0–2 at the
            // center, 3–5 shifted left by a sixth of textWidth.
            case 603: {
                float smallSize = size * 2f / 3f;
                textPaint.setTextSize(smallSize);
                textPaint.setTextScaleX(textPaint.getTextScaleX() * 3f / 2f);
                Paint.FontMetricsInt smallMetrics = textPaint.getFontMetricsInt();
                int smallBaseline = (getMeasuredHeight() - smallMetrics.bottom + smallMetrics.top) / 2 - smallMetrics.top;
                int smallXOffset = (int) (typeface.offset.xFactor * smallSize);
                int smallYOffset = (int) (smallSize * typeface.offset.yFactor);
                float rowGap = textBounds.height() * 2f / 3f;
                float topY = smallBaseline - rowGap - smallYOffset;
                float midY = smallBaseline - smallYOffset;
                float bottomY = smallBaseline + rowGap - smallYOffset;
                float smallDx = centerX - smallXOffset - textWidth / 6f;
                textPaint.getTextPath(text, 3, 4, smallDx, topY, paths.layer4);
                textPaint.getTextPath(text, 4, 5, smallDx, midY, paths.layer5);
                textPaint.getTextPath(text, 5, 6, smallDx, bottomY, paths.layer6);
                float dx = centerX - xOffset;
                textPaint.getTextPath(text, 0, 1, dx, topY, paths.layer1);
                textPaint.getTextPath(text, 1, 2, dx, midY, paths.layer2);
                textPaint.getTextPath(text, 2, 3, dx, bottomY, paths.layer3);
            }
            break;
        }
        final float mv = -textSize * 0.09f;
        paths.offsetVertically((int) mv);
        return paths.getMergedPath();
    }

    /**
     * Places three characters at two thirds of the text size, widened by scale, with rows 2/3 of
     * the measured height above and below the baseline. Afterwards the size goes back to
     * getTextSize and the scale to its value on entry.
     */
    private void layoutVerticalText(Paint textPaint, String text, float centerX, int height, int baseline, StampPaths paths, float scale) {
        float dy = height * 2f / 3f;
        int size = getTextSize();
        float initialTextScale = textPaint.getTextScaleX();
        textPaint.setTextSize(2 * size / 3f);
        textPaint.setTextScaleX(initialTextScale * scale);
        textPaint.getTextPath(text, 0, 1, centerX, baseline - dy, paths.layer1);
        textPaint.getTextPath(text, 1, 2, centerX, baseline, paths.layer2);
        textPaint.getTextPath(text, 2, 3, centerX, baseline + dy, paths.layer3);

        textPaint.setTextSize(size);
        textPaint.setTextScaleX(initialTextScale);
    }


    /**
     * Draws one character at twice the text size and half the horizontal scale, so it is as wide
     * as a normal glyph but spans two rows. Its baseline comes from the larger metrics to stay
     * vertically centered, while yOffset still uses the normal size. Size and scale are restored
     * afterwards.
     */
    private void addGlyphPath(Paint textPaint, PathTypeface typeface, String text, int offset, float centerX, Path glyphPath) {
        int size = getTextSize();
        float initialTextScale = textPaint.getTextScaleX();
        textPaint.setTextSize(2 * size);
        textPaint.setTextScaleX(initialTextScale / 2);
        Paint.FontMetricsInt metricsInt = textPaint.getFontMetricsInt();
        int baseline = (getMeasuredHeight() - metricsInt.bottom + metricsInt.top) / 2 - metricsInt.top;
        int yOffset = (int) (size * typeface.offset.yFactor);
        textPaint.getTextPath(text, offset, offset + 1, centerX, baseline - yOffset, glyphPath);
        textPaint.setTextSize(size);
        textPaint.setTextScaleX(initialTextScale);
    }


    /**
     * Horizontal text scale: 1 without drawables, otherwise 1 minus the active drawable vector's m
     * value.
     */
    private float getTextMargin() {
        if (hasNoVectors()) return 1f;
        float margins = stampData.isStamp_isYang()
                ? yangDrawable.getVector().m
                : yinDrawable.getVector().m;
        return 1 - margins;
    }

    private float getXAxisOffset() {
        if (hasNoVectors()) return 0;
        return stampData.isStamp_isYang()
                ? yangDrawable.getVector().ox
                : yinDrawable.getVector().ox;
    }

    /**
     * A ring shape takes its ratio from shapeHelper, whether or not drawables exist. Otherwise the
     * factor is 1 without drawables, or the active drawable's ratio.
     */
    private float getWidthHeightFactor() {
        if (isCircleFactor(stampData.getStamp_roundShapeFactor()))
            return shapeHelper.ratio();
        if (hasNoVectors()) return 1;
        return stampData.isStamp_isYang()
                ? yangDrawable.getRatio()
                : yinDrawable.getRatio();
    }

    /**
     * True when either drawable is missing. Drawing and layout use this to choose plain-shape
     * rendering.
     */
    boolean hasNoVectors() {
        return yangDrawable == null || yinDrawable == null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();

        // A down outside the shape bounds hides the keyboard and hands the event to View without
        // redrawing, and outsideTouch makes the rest of that gesture ignored. Every other event
        // redraws and returns true so the gesture keeps arriving here.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (!getEdgeRectF().contains(x, y)) {
                    AppUtils.hideKeyboard(getContext(), this);
                    outsideTouch = true;
                    return super.onTouchEvent(event);
                } else {
                    outsideTouch = false;
                }
                startStroke(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                if (!outsideTouch)
                    extendStroke(x, y);
                break;
            case MotionEvent.ACTION_UP:
                if (!outsideTouch)
                    endStroke();
                break;
        }
        invalidate();
        return true;
    }

    private void startStroke(float x, float y) {
        currentStroke.reset();
        currentStroke.moveTo(x, y);
        lastTouchX = x;
        lastTouchY = y;
        hasMoved = false;
    }

    /**
     * Ignores moves under 4 px on both axes. Otherwise it adds a quadratic curve using the
     * previous point as control and the midpoint as end: from (100,100) to (110,104) gives control
     * (100,100) and end (105,102).
     */
    private void extendStroke(float x, float y) {
        float dx = Math.abs(x - lastTouchX);
        float dy = Math.abs(y - lastTouchY);
        if (dx >= 4 || dy >= 4) {
            currentStroke.quadTo(lastTouchX,
                    lastTouchY,
                    (x + lastTouchX) / 2,
                    (y + lastTouchY) / 2);
            lastTouchX = x;
            lastTouchY = y;
            hasMoved = true;
        }
    }

    /**
     * Finishes the curve at the last point. A tap with no accepted move gets a 2 px diagonal
     * segment so it still shows as a dot. A copy goes onto undoStack before currentStroke is
     * reset.
     */
    private void endStroke() {
        if (hasMoved)
            currentStroke.lineTo(lastTouchX, lastTouchY);
        else
            currentStroke.lineTo(lastTouchX + 2, lastTouchY + 2);
        undoStack.push(new PathBundle(currentStroke));
        currentStroke.reset();
        drawAction.onNext(true);
    }

    /**
     * Get current text.
     *
     * @return current text
     */
    String getText() {
        return stampData.getStamp_text();
    }

    /**
     * setup stamp text.
     *
     * @param text input text
     */
    void setText(String text) {
        // Null is ignored. The text is cut to the stamp_max integer resource, and StampHelper
        // picks the layout code from the resulting length.
        if (text == null) return;
        text = text.substring(0, Math.min(getContext().getResources().getInteger(R.integer.stamp_max), text.length()));
        int code = StampHelper.getStampGroupCode(text.length());
        setTextLayout(text, code);
    }

    private void setTextAndLayout(String input, int layout) {
        // Layout 0 lets setText choose the layout from the length; any other code is kept as given
        // after the same cut.
        if (layout == 0) {
            setText(input);
            return;
        }
        if (input == null) return;
        String cut = input.substring(0, Math.min(getContext().getResources().getInteger(R.integer.stamp_max), input.length()));
        setTextLayout(cut, layout);
    }

    /**
     * Changing text discards all strokes. updateLayout runs before updateVectorBounds because the
     * bounds are read from the new stampRect.
     */
    private void setTextLayout(String text, int layout) {
        stampData.setStamp_text(text);
        stampData.setStamp_layout(layout);
        clearStrokes();
        updateLayout();
        updateVectorBounds();
    }

    /**
     * Moves the newest committed stroke onto redoStack; returns false when nothing is left to
     * undo. redo below is the mirror image.
     */
    boolean undo() {
        if (undoStack != null && undoStack.size() > 0) {
            redoStack.push(undoStack.pop());
            invalidate();
            return true;
        } else {
            return false;
        }
    }

    boolean redo() {
        if (redoStack != null && redoStack.size() > 0) {
            undoStack.push(redoStack.pop());
            invalidate();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Draws into a new view-sized ARGB bitmap with forCapture set, then crops to the shape bounds
     * grown by padding on each side. The uncropped bitmap is recycled when cropping returned a new
     * one. Returns null if allocation failed; initialColor 0 keeps the background transparent and
     * makes the texture erase.
     */
    Bitmap exportBitmap(int initialColor) {
        Bitmap bitmap = ViewCapture.createBitmapSafe(getWidth(),
                getHeight(),
                Bitmap.Config.ARGB_8888,
                1);
        if (bitmap == null) {
            return null;
        } else {
            Canvas canvas = new Canvas(bitmap);
            drawStamp(canvas, initialColor, true);
            RectF src = new RectF(getEdgeRectF());
            src.inset(-padding, -padding);
            Bitmap result = BitmapUtils.cropRect(bitmap, src);
            if (result != bitmap)
                BitmapUtils.recycleAll(bitmap);
            return result;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * First value is the undo count, second the redo count.
     */
    Pair<Integer, Integer> getUndoRedoCounts() {
        return new Pair<>(undoStack.size(), redoStack.size());
    }

    void setRoundShapeFactor(float r) {
        stampData.setStamp_roundShapeFactor(r);
        invalidate();
    }

    /**
     * Non-negative factors select the ring shape, negative ones the rounded rectangle; 0 gives a
     * ring and −1 a rectangle.
     */
    static boolean isCircleFactor(float r) {
        return r >= 0;
    }

    /**
     * Builds the mesh effect on first use; later calls only swap its bitmap and target, which is
     * stampRect truncated to ints. Returns the result of starting the animation.
     */
    boolean animateToTarget(Bitmap src, BitmapMeshEffect.OnAnimationFinishListener listener) {
        Rect rect = new Rect((int) stampRect.left, (int) stampRect.top, (int) stampRect.right, (int) stampRect.bottom);
        if (animator == null) {
            animator = new BitmapMeshEffect(this, 1, src, rect, getAladdinAnimationEndPoint());
        } else {
            animator.setBitmap(1, src, rect);
        }
        return animator.animate(false, listener);
    }

    /**
     * The end point is the x given by StampHelper.getMoreButtonX at y 0; onConfigurationChanged
     * recomputes it.
     */
    private Point getAladdinAnimationEndPoint() {
        return new Point(StampHelper.getMoreButtonX(getContext()), 0);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (animator != null) {
            animator.setAnchor(getAladdinAnimationEndPoint());
        }
    }

    /**
     * Pushes strokes decoded from the saved count, region and X/Y strings onto undoStack through
     * StampHelper.restorePath, which also receives the current stampRect. Returns false for null
     * data.
     */
    private boolean loadStrokesFrom(SavingStampX data) {
        if (data == null) return false;
        return parseStrokes(data.getStamp_pathSize(),
                data.getRegion(),
                data.getPathX(),
                data.getPathY());
    }

    private boolean parseStrokes(int size, float[] region, String pathX, String pathY) {
        return StampHelper.restorePath(size, region, stampRect, pathX, pathY, undoStack);
    }

    /**
     * True when there is text or at least one committed stroke; undone strokes do not count.
     */
    public boolean hasContent() {
        return !TextUtils.isEmpty(stampData.getStamp_text())
                || undoStack.size() > 0;
    }

    /**
     * Multiply 0, add color: every tint pixel takes the stamp color's RGB and keeps its own alpha,
     * so the tint overlay follows the current color.
     */
    private void updateTintFilter() {
        LightingColorFilter filter = new LightingColorFilter(0, color);
        tintPaint.setColorFilter(filter);
    }

    PublishSubject<Boolean> getDrawAction() {
        return drawAction;
    }

    /**
     * Stores the color for fills and tint, and applies it to strokePaint directly.
     */
    void setColor(int color) {
        strokePaint.setColor(this.color = color);
        updateTintFilter();
        invalidate();
    }

    void setData(SavingStampX data) {
        // Null data is ignored.
        if (data == null) return;
        String text = data.getStamp_text();
        if (text != null)
            text = text.substring(0, Math.min(text.length(), getContext().getResources().getInteger(R.integer.stamp_max)));
        // Works on a clone, with the text cut to the stamp_max resource length.
        stampData = ((SavingStampX) data.clone());
        stampData.setStamp_text(text);
        // Stores one less than the saved index because nextShader adds one back: saved 2 → 1 → 2.
        // getStampData saves the index modulo the row count.
        shaderIndex = data.getStamp_bgShader() - 1;
        nextShader();
        // This clears strokes and recomputes stampRect, so the stroke restore must come after it,
        // as it does.
        setTextAndLayout(text, data.getStamp_layout());
        setTypeface(TypefaceRegistry.findByPath(data.getStamp_typeface()));
        loadStrokesFrom(data);
        drawAction.onNext(true);
    }

    /**
     * Null is ignored. If either vector is missing, both drawables are dropped and yang flips. New
     * or different vectors replace both drawables and refit them to stampRect. The same vectors
     * again only flip yang.
     */
    void setArtStamp(ArtStamp stamp) {
        if (stamp == null) {
            return;
        }
        if (stamp.getYangVector() == null || stamp.getYinVector() == null) {
            toggleYang();
            yangDrawable = null;
            yinDrawable = null;
            updateLayout();
        } else {
            if (hasNoVectors() || isVectorChanged(stamp)) {
                yangDrawable = new VectorPathDrawable(stamp.getYangVector());
                yinDrawable = new VectorPathDrawable(stamp.getYinVector());
                updateLayout();
                updateVectorBounds();
            } else {
                toggleYang();
            }

        }
        invalidate();
    }

    /**
     * Fits both drawables to stampRect truncated to ints, skipping any that are missing.
     */
    private void updateVectorBounds() {
        Rect bounds = new Rect((int) stampRect.left, (int) stampRect.top,
                (int) stampRect.right, (int) stampRect.bottom);
        if (yangDrawable != null)
            yangDrawable.setBounds(bounds);
        if (yinDrawable != null)
            yinDrawable.setBounds(bounds);
    }

    /**
     * Compares vector objects by identity, not by content. The only caller reaches this when both
     * drawables exist.
     */
    private boolean isVectorChanged(ArtStamp stamp) {
        if (stamp == null) {
            return true;
        }
        return yangDrawable.getVector() != stamp.getYangVector() || yinDrawable.getVector() != stamp.getYinVector();
    }


    /**
     * Builds a new record and leaves stampData unchanged. Stroke points are encoded relative to
     * stampRect's top-left, and region keeps stampRect so restorePath can fit the strokes later.
     */
    public SavingStampX getStampData() {
        String[] pathData = StampHelper.buildPathData(undoStack, stampRect.left, stampRect.top);
        SavingStampX data = new SavingStampX();
        data.setId(stampData.getId());
        // & binds tighter than |, so bit 0x400 is cleared and bit 0x800 set while other type bits
        // stay.
        data.setStamp_type(stampData.getStamp_type() & ~0x400L | 0x800L);
        data.setStamp_pathSize(undoStack.size());
        data.setPathX(pathData[0]);
        data.setStamp_color(color);
        data.setStamp_bgShader(shaderIndex % shaderResources.length);
        data.setPathY(pathData[1]);
        data.setStamp_layout(stampData.getStamp_layout());
        data.setRegion(new float[]{stampRect.left, stampRect.top, stampRect.right, stampRect.bottom});
        data.setStamp_typeface(typefaceManager.currentTypeface().path);
        data.setStamp_text(stampData.getStamp_text());
        data.setStamp_isYang(stampData.isStamp_isYang());
        // Stored as 35000 when there are no drawables, otherwise as the id of the active
        // drawable's vector.
        data.setPid((hasNoVectors() ? 35000 : (stampData.isStamp_isYang() ? yangDrawable : yinDrawable).getVector().id));
        data.setStamp_roundShapeFactor(stampData.getStamp_roundShapeFactor());
        return data;
    }

}
