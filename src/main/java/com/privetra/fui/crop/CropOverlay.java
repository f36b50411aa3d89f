/*
 * Draws and drives the crop overlay of a CropImageView: it dims the area outside the crop shape or
 * covers it with a cached blurred copy of the image, strokes an animated dashed border with
 * handles and guide lines, and turns touch drags into changes of the crop geometry. Rectangle,
 * oval, grid and heart shapes keep the crop as cropFrame in image coordinates, mapped through
 * imageMatrix to the integer screen rect cropRect; the polygon shape keeps screen-space vertices
 * around center, and the arc shape delegates to an ArcRegion. setup must run before drawing or
 * touch handling, as it sets host, imageMatrix, imageBounds, cropRect and the paints. Each
 * drawOverlay call posts this object to the TimingHandler, and run advances the dash phase and
 * redraws while animating. The temp Path, RectF and Matrix are shared, so results from the obtain
 * methods are short-lived.
 */
package com.privetra.fui.crop;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.BitmapDrawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import com.privetra.blur.BlurUtils;
import com.privetra.common.graphics.TimingHandler;
import com.privetra.common.image.BitmapUtils;
import com.privetra.common.image.ColorUtils;
import com.privetra.common.image.GeometryUtils;
import com.privetra.common.image.ViewCapture;
import com.privetra.common.tool.ImageUtils;
import com.privetra.common.util.DisplayUtil;
import com.privetra.common.util.ViewUtil;
import com.privetra.fui.R;
import com.privetra.fui.bz.main.border.FrameRenderer;
import com.privetra.fui.utils.UiHelper;
import com.privetra.fui.utils.image.ArcRegion;
import com.privetra.track.Logger;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.Map;

/**
 * 裁剪遮罩层管理类，负责遮罩层的绘制和交互
 */
class CropOverlay implements Runnable {

    /**
     * Shape codes switched on by onTouch, drawShape, buildShapePath, drawHandles and
     * getTouchHandle; setShape accepts any int, and drawShape and buildShapePath only log a value
     * outside 0 to 6.
     */
    private static final int SHAPE_RECT = 0;
    private static final int SHAPE_OVAL = 1;
    private static final int SHAPE_CIRCLE_GRID = 2;
    private static final int SHAPE_POLY_GRID = 3;
    private static final int SHAPE_ARC = 4;
    private static final int SHAPE_LOVE = 5;
    private static final int SHAPE_RECT_GRID = 6;

    /**
     * Values for overlayMode and defaultMode, read from the style in loadStyle; with ALWAYS
     * drawOverlay draws the handles without a touch, while AUTO shows handles (through
     * defaultMode) and the fallback grid (through overlayMode) only while a gesture is active.
     */
    private static final int OVERLAY_MODE_AUTO = 1001;
    private static final int OVERLAY_MODE_ALWAYS = 1002;

    /**
     * Gesture states passed to setTouchMode; only these two values are compared anywhere in the
     * class.
     */
    private static final int TOUCH_STATE_IDLE = 1;
    private static final int TOUCH_STATE_ACTIVE = 3;

    /**
     * Edge handles are single bits so getTouchHandle can OR them onto HANDLE_NONE: a touch near
     * the top-left corner gives 1 | 2 | 8 = 11, and moveHandle then tests each bit; HANDLE_CONTENT
     * is returned alone, only when no edge bit was set.
     */
    private static final int HANDLE_NONE = 1;
    private static final int HANDLE_LEFT = 2;
    private static final int HANDLE_RIGHT = 4;
    private static final int HANDLE_TOP = 8;
    private static final int HANDLE_BOTTOM = 16;
    private static final int HANDLE_CONTENT = 32;

    /**
     * Polygon handles, returned by hitTestPoints and read by dragPoints to choose between
     * translating and scaling the vertices.
     */
    private static final int POLY_HANDLE_MOVE = 256;
    private static final int POLY_HANDLE_SCALE = 512;

    /**
     * Flags built by classifyEdges: EDGE_IN is always present, so a result equal to EDGE_IN means
     * every tested vertex stays inside imageRect, and any added bit names a side some vertex would
     * cross.
     */
    private static final int EDGE_LEFT = 0x400;
    private static final int EDGE_RIGHT = 0x800;
    private static final int EDGE_TOP = 0x1000;
    private static final int EDGE_BOTTOM = 0x2000;
    private static final int EDGE_IN = 0x4000;

    /**
     * Arc handles, each a separate high bit (MIN_VALUE is the sign bit), so they never equal the
     * rectangle or polygon codes; hitTestShape returns them and dragShape dispatches on them.
     */
    private static final int ARC_HANDLE_CENTER = Integer.MIN_VALUE;
    private static final int ARC_HANDLE_MOVE = 0x4000000;
    private static final int ARC_HANDLE_OUTER = 0x8000000;
    private static final int ARC_HANDLE_INNER = 0x10000000;
    private static final int ARC_HANDLE_END = 0x20000000;
    private static final int ARC_HANDLE_START = 0x40000000;

    /**
     * Stroke widths derive from the shared dash setting: borderPaint uses lineWidth, cornerPaint
     * 1.5 times it and gridPaint 0.6 times it; computeCropRect also shrinks the screen rect by
     * half of lineWidth.
     */
    private static final float lineWidth = UiHelper.DashSpec.dashOffset;
    private static final float thickLineWidth = lineWidth * 1.5F;
    private static final float cornerLineWidth = lineWidth * 0.6F;
    private final Paint dimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    // The dim colour that setup picks; drawDim puts it back, as drawOverlay reuses dimPaint.
    private int dimColor;
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint cornerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final float cornerInset = 8;
    private final float cornerSize = 20;
    private final float cornerLengthPx = 10;
    /**
     * Edge handle length
     */
    private final float handleSizePx = DisplayUtil.dpToPx(30);

    /**
     * The view this overlay is hosted into
     */
    private CropImageView view;
    /**
     * The parent matrix of croprect
     */
    Matrix imageMatrix;
    /**
     * The screen bounds of the image
     */
    private RectF imageRect;
    /**
     * The crop frame with fixed width/height ratio (if enabled)
     */
    RectF cropFrame;
    /**
     * Bounds the crop frame is kept within
     */
    private RectF imageBounds;

    /**
     * Temp rect for the round corner arcs
     */
    private final RectF arcRect = new RectF();
    /**
     * Touch tolerance around handles
     */
    private float touchRadius;
    /**
     * Whether the shape is animating
     */
    private boolean animating = true;
    /**
     * Phase of dash animation
     */
    private float dashPhase;

    /**
     * Starts from style attribute 0 and is replaced by the accent colour in refreshColors; setup
     * copies it into the border, grid, corner and handle paints.
     */
    private int frameColor;

    /**
     * Built lazily by getBitmapMatrix from the view size and the first cached bitmap it sees;
     * clearMatrixAndLayout and recycleBitmaps set it to null so it is rebuilt for a new image or
     * view size.
     */
    private Matrix bitmapMatrix;
    private Matrix tempMatrix;
    private Path tempPath;
    private RectF tempRect;

    /**
     * Blurred captures keyed by 0, 90, 180 and 270, filled by rotateBitmaps; lookups use
     * getDisplayRotation() % 360, so 450 reads key 90, while a key that was never stored (a failed
     * capture, or a negative rotation such as -90) returns null and drawOverlay falls back to the
     * flat dim.
     */
    private Map<Integer, Bitmap> bitmapCache = new HashMap<>();

    /**
     * The rect the user sees as the cropping frame
     */
    Rect cropRect;
    /**
     * Temp rect for the frame transformation
     */
    private final RectF tempCropRect = new RectF();
    /**
     * Temp rect
     */
    private final Rect mappedRect = new Rect();
    /**
     * Whether to draw the outer oval border
     */
    private boolean showGrid;
    /**
     * Whether to enable the overlay
     */
    private boolean overlayEnabled;
    /**
     * Whether the aspect ratio should be fixed
     */
    private boolean fixedAspect;
    /**
     * The aspect ratio if enabled
     */
    private float aspectRatio;

    /**
     * Horizontal aspect X
     */
    private int aspectX;

    /**
     * Vertical aspect Y
     */
    private int aspectY;

    /**
     * Handler for drawing updates
     */
    private TimingHandler host;

    /**
     * 外觀模式
     */
    private int overlayMode = OVERLAY_MODE_AUTO;
    /**
     * 默认裁剪模式
     */
    private int defaultMode = OVERLAY_MODE_AUTO;
    /**
     * 手势状态
     */
    private int gestureState = TOUCH_STATE_IDLE;

    /**
     * 裁切形状
     */
    private int shape = UiHelper.wrapIndex(0);

    /**
     * Distance from center to the first vertex, captured by hitTestPoints when an edge drag
     * starts; scalePoints multiplies it by the drag factor, and resetRadius sets it back to zero
     * when the gesture ends.
     */
    private float baseRadius;
    /**
     * 多边形顶点数
     */
    private int gridCount = 4;

    /**
     * Polygon centre in screen coordinates; dragPoints moves it together with the vertices and
     * centerOn resets it to the middle of imageRect.
     */
    private PointF center = new PointF();

    /**
     * 点半径
     */
    private final int pointRadius = 10;

    /**
     * 角坐标
     */
    private ArrayList<GeometryUtils.AnglePointF> points;

    /**
     * Set to 8 dp in setup; resizeCrop uses it as the minimum width and, divided by aspectRatio
     * when the ratio is fixed, as the minimum height. scaleCropFrame uses its own local limit of
     * 100 instead.
     */
    private float minCropWidth;

    /**
     * Created in prepareShape only when the arc shape is applied, so dragShape, hitTestShape, the
     * arc drawing and getArcOffsetY need that to have happened first.
     */
    private ArcRegion shapeHelper;

    /**
     * moveCrop fills this with the old and new cropRect joined and widened by the small spacing.
     */
    private Rect dirtyRect = new Rect();


    /**
     * Only the style is read here; the geometry, the paints and the TimingHandler are configured
     * later by setup.
     */
    public CropOverlay(CropImageView view) {
        this.view = view;
        loadStyle(view.getContext());
    }

    public ArcRegion getShapeHelper() {
        return shapeHelper;
    }

    /**
     * The shape is stored before applyShape so prepareShape and later draws see it; for the
     * polygon, existing points are kept and only a missing list is regenerated.
     */
    public void setShape(int shape) {
        this.shape = shape;
        applyShape(shape);
    }

    /**
     * When prepareShape returns false the dash loop stops, because run only invalidates while
     * animating, so one explicit invalidate is needed to show the new state.
     */
    private void applyShape(int shape) {
        animating = prepareShape(shape);
        if (!animating) {
            view.invalidate();
        }
    }

    /**
     * Returns false only when a fresh polygon has two or fewer vertices; an existing polygon and
     * all other shapes return true, and the arc shape gets a new ArcRegion built from imageRect on
     * every call.
     */
    private boolean prepareShape(int shape) {

        //形状为多边形
        if (shape == SHAPE_POLY_GRID &&
                points == null) {
            points = new ArrayList<>();
            // Without a view the list stays empty and the method returns false.
            if (view != null)
                regeneratePointsIn(imageRect, points, gridCount);
            return points.size() > 2;
        } else if (shape == SHAPE_ARC) {
            shapeHelper = new ArcRegion(imageRect);
        }

        return true;
    }

    public int getShape() {
        return shape;
    }

    /**
     * Resolves the theme's cropImageStyle and reads the CropImageView styleable by index: 3 is
     * overlayMode, 1 showGrid, 0 frameColor and 2 defaultMode; recycle runs in finally so the
     * TypedArray is released even if a read throws.
     */
    private void loadStyle(Context context) {
        TypedValue typedValue = new TypedValue();
        context.getTheme().resolveAttribute(R.attr.cropImageStyle, typedValue, true);
        TypedArray a = context.obtainStyledAttributes(typedValue.resourceId, R.styleable.CropImageView);
        try {
            overlayMode = a.getInt(3, OVERLAY_MODE_AUTO);
            showGrid = a.getBoolean(1, false);
            frameColor = a.getColor(0, 0x33B5E5);
            defaultMode = a.getInt(2, OVERLAY_MODE_AUTO);
        } finally {
            a.recycle();
        }
    }

    /**
     * Recolours the four frame paints but not dimPaint, whose colour comes from dimColor.
     */
    public void refreshColors() {
        frameColor = UiHelper.getAccentColor();
        handlePaint.setColor(frameColor);
        cornerPaint.setColor(frameColor);
        gridPaint.setColor(frameColor);
        borderPaint.setColor(frameColor);
        if (!animating) {
            view.invalidate();
        }
    }

    /**
     * aspectX and aspectY only set how many rows and columns drawGrid draws; the ratio used for
     * constraints is aspectRatio, taken from the frame size in setCropFrame.
     */
    void setAspect(int x, int y) {
        aspectX = x;
        aspectY = y;
    }

    /**
     * 设置裁切区域
     */
    void setCropFrame(RectF cropFrame, boolean fix, int x, int y) {
        // The caller's RectF is kept, not copied, so later offset and set calls change that
        // object. A 400 by 300 frame gives aspectRatio 1.333; a zero height gives an infinite or
        // NaN ratio.
        this.cropFrame = cropFrame;
        aspectRatio = cropFrame.width() / cropFrame.height();
        fixedAspect = fix;
        setAspect(x, y);
    }

    /**
     * imageMatrix is a copy of the passed matrix, so later changes to the caller's matrix do not
     * move the crop rect until setup runs again; it must be set before updateCropRect maps
     * cropFrame through it. refreshCrop then recomputes imageRect and rebuilds the shape, and
     * clearMatrixAndLayout drops the bitmap matrix and refreshes the view.
     */
    void setup(TimingHandler host, Matrix bitmapMatrix, Rect imageBounds, RectF cropFrame, boolean fix) {
        this.host = host;
        // Set up matrices
        imageMatrix = new Matrix(bitmapMatrix);
        this.imageRect = getImageRect(view);
        // Set up fixed aspect handling
        setCropFrame(cropFrame, fix, aspectX, aspectY);
        this.imageBounds = new RectF(imageBounds);
        updateCropRect();
        // Setup paints
        int color = UiHelper.getColor(R.color.crop_bg);
        // An alpha of 150 out of 255 lets the image show through the dim bands.
        dimColor = ColorUtils.replaceAlpha(150, color);
        dimPaint.setColor(dimColor);
        borderPaint.setColor(frameColor);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(lineWidth);
        gridPaint.setColor(frameColor);
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setStrokeWidth(cornerLineWidth);
        gridPaint.setStrokeJoin(Paint.Join.ROUND);
        cornerPaint.setColor(frameColor);
        cornerPaint.setStyle(Paint.Style.STROKE);
        cornerPaint.setStrokeWidth(thickLineWidth);
        cornerPaint.setStrokeJoin(Paint.Join.ROUND);
        handlePaint.setColor(frameColor);
        handlePaint.setStyle(Paint.Style.FILL);
        minCropWidth = DisplayUtil.dpToPxFloat(8.0F);
        // Find the touch radius
        this.touchRadius = DisplayUtil.dpToPxFloat(20.0F);
        // Resetting the gesture means handles drawn in AUTO mode start hidden.
        gestureState = TOUCH_STATE_IDLE;
        refreshCrop(view);
        clearMatrixAndLayout(view);
    }


    /**
     * Recomputes the image rect and shape for the new drawable, starts the blur on a background
     * thread, then drops the bitmap matrix and refreshes the display.
     */
    void onImageChanged(CropImageView view) {
        refreshCrop(view);
        prepareBlur();
        clearMatrixAndLayout(view);
    }

    /**
     * Clearing points makes prepareShape build a fresh polygon fitted to the new imageRect.
     */
    private void refreshCrop(CropImageView view) {
        imageRect = getImageRect(view);
        points = null;
        applyShape(shape);
    }

    private void clearMatrixAndLayout(CropImageView view) {
        bitmapMatrix = null;
        view.updateDisplay();
    }

    /**
     * 获得当前角度而应的模糊图片
     */
    Bitmap getCachedBitmap() {
        // The same lookup drawOverlay uses; null when no capture exists for the current rotation.
        return bitmapCache.get(view.getDisplayRotation() % 360);
    }

    /**
     * 启用，禁用模糊效果
     */
    void prepareBlur() {
        // The drawable must be a BitmapDrawable. Images whose squared diagonal is below 200000
        // skip the blur and clear the cache: 300 by 300 gives 180000 and skips, while 400 by 200
        // gives exactly 200000 and is blurred.
        BitmapDrawable drawable = (BitmapDrawable) view.getDrawable();
        Bitmap bitmap = drawable.getBitmap();
        if (bitmap.getHeight() * bitmap.getHeight() +
                bitmap.getWidth() * bitmap.getWidth() < 200000) {
            recycleBitmaps();
            return;
        }
        CropOverlay self = this;
        // The blur runs on the io scheduler; rotating and capturing run on the main thread, where
        // the off-screen ImageView is laid out. rotateBitmaps returns the blurred source, which
        // the subscriber then recycles, since the cache keeps only the captures. A null from
        // blurBitmap is an error in RxJava 2, so it reaches logError.
        Observable.fromCallable(
                () -> blurBitmap(bitmap)
        ).
                subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).
                map(source -> self.rotateBitmaps(source)).
                subscribe(rotated -> {
                            recycleBitmap(rotated);
                        },
                        throwable -> {
                            logError(throwable);
                        }
                );
    }

    /**
     * Any Throwable, including running out of memory, is turned into a null result.
     */
    private static Bitmap blurBitmap(Bitmap bitmap) {
        try {
            Bitmap newBitmap = BlurUtils.blur(bitmap);
            return newBitmap;
        } catch (Throwable t) {
            return null;
        }
    }

    private static void logError(Throwable throwable) {
        UiHelper.reportError(throwable);
    }

    /**
     * Captures an off-screen ImageView shaped like the host view at the blurred bitmap's height:
     * for a 1080 by 1920 view and a 500 pixel tall bitmap the frame is 281 by 500. The old cache
     * is released first, then each rotation is captured at scale 1; a failure for one angle only
     * leaves that key missing.
     */
    private Bitmap rotateBitmaps(Bitmap newBitmap) {
        if (!ImageUtils.isUsable(newBitmap)) {
            return newBitmap;
        }
        float frameRatio = (float) view.getWidth() / view.getHeight();
        ImageView imgView = new ImageView(view.getContext());
        imgView.setTag(ViewCapture.IGNORE_TAG);
        int frameWidth = (int) (newBitmap.getHeight() * frameRatio);
        int frameHeight = newBitmap.getHeight();
        // Stretch to fill the container
        imgView.layout(0, 0, frameWidth, frameHeight);
        recycleBitmaps();
        for (int degree : new int[]{0, 90, 180, 270}) {
            try {
                imgView.setImageBitmap(BitmapUtils.rotate(newBitmap, degree));
                Bitmap cacheBitmap = ViewCapture.captureScaled(imgView, 1.0f);
                bitmapCache.put(degree, cacheBitmap);
            } catch (Throwable t) {
                //do nothing
            }
        }
        return newBitmap;
    }

    private static void recycleBitmap(Bitmap bmp) {
        ImageUtils.recycle(new Bitmap[]{bmp});
    }

    /**
     * Package entry point to recycleBitmaps; drawOverlay then shows the flat dim until prepareBlur
     * fills the cache again.
     */
    void releaseBitmaps() {
        recycleBitmaps();
    }

    /**
     * 释放模糊图片
     */
    private void recycleBitmaps() {
        // The values are copied into a new list before recycling, a
        // ConcurrentModificationException is ignored, and the map is cleared in finally so no
        // recycled bitmap stays reachable from the cache.
        try {
            ImageUtils.recycleAll(new ArrayList<>(bitmapCache.values()));
        } catch (ConcurrentModificationException e) {
            //do nothing
        } finally {
            bitmapCache.clear();
        }
        if (bitmapMatrix != null)
            bitmapMatrix.reset();
        bitmapMatrix = null;
    }

    /**
     * Gets the matrix that transforms the bitmap to screen space
     * 获得矩阵，使原图与屏幕坐标系统统一
     */
    private Matrix getBitmapMatrix(View view, Bitmap bmp) {
        // Maps cached bitmap pixels onto the view's drawing rect: translate by the rect origin in
        // bitmap units, then scale. For a drawing rect (100, 0, 1180, 1920) and a 281 by 500
        // bitmap the scales are about 3.84, the translate is about 26 bitmap pixels, and after
        // scaling the left edge lands at 100. The matrix is reused until it is set to null.
        if (bitmapMatrix == null && view != null) {
            Matrix m = new Matrix();
            Rect r = new Rect();
            view.getDrawingRect(r);
            float imageScaleX = r.width() / (float) bmp.getWidth();
            float imageScaleY = r.height() / (float) bmp.getHeight();
            m.postTranslate(r.left / imageScaleX, r.top / imageScaleY);
            m.postScale(imageScaleX, imageScaleY);
            bitmapMatrix = m;
        }
        return bitmapMatrix;
    }

    /**
     * Shared RectF, emptied on each call; buildHeartOutline and buildShapePath reuse it, so a
     * result must not be held across another call.
     */
    private RectF obtainTempRect() {
        if (tempRect == null) {
            tempRect = new RectF();
        } else {
            tempRect.setEmpty();
        }
        return tempRect;
    }

    /**
     * Hands back the one shared Path after clearing it. buildShapePath, buildHeartPath and
     * clampOffset all use it, so each call wipes the path an earlier call returned; use a result
     * before asking again.
     */
    private Path obtainTempPath() {
        if (tempPath == null) {
            tempPath = new Path();
        } else
            tempPath.reset();
        return tempPath;
    }

    /**
     * Shared like the temp Path and RectF; getBitmapDrawMatrix fills it on each draw, so a
     * returned matrix is only valid until the next call.
     */
    private Matrix obtainTempMatrix() {
        if (tempMatrix == null) {
            tempMatrix = new Matrix();
        } else
            tempMatrix.reset();
        return tempMatrix;
    }

    /**
     * 获得图片在屏幕上的区域
     */
    private static RectF getImageRect(CropImageView view) {
        // A new RectF each call, built from the view's translation and displayed size, so callers
        // may keep it.
        float translateX = view.getTransX();
        float translateY = view.getTransY();
        float width = view.getImageW();
        float height = view.getImageH();
        return new RectF(translateX, translateY, translateX + width, translateY + height);
    }

    /**
     * 处理触摸事件
     */
    boolean onTouch(int handle, float lastX, float lastY, float currentX, float currentY, float screenX, float screenY) {
        // currentX/currentY and lastX/lastY are absolute touch positions, while screenX/screenY
        // are the move delta that dragPoints and moveHandle add to the geometry. The heart shape
        // goes through moveHandle, where getTouchHandle has given it only HANDLE_CONTENT or
        // HANDLE_NONE. The event is always reported as consumed.
        switch (shape) {
            case SHAPE_RECT:
            case SHAPE_OVAL:
            case SHAPE_LOVE:
            case SHAPE_RECT_GRID:
            case SHAPE_CIRCLE_GRID:
                moveHandle(handle, screenX, screenY);
                break;
            case SHAPE_POLY_GRID:
                dragPoints(handle, screenX, screenY, currentX, currentY, lastX, lastY);
                break;
            case SHAPE_ARC:
                dragShape(handle, screenX, screenY, currentX, currentY);
                break;
        }
        return true;
    }


    /**
     * Needs at least three vertices. A move first previews the shifted vertices with
     * classifyEdges; on each axis where any vertex would leave imageRect that axis's delta is
     * zeroed, so a delta of (5, -3) that pushes a vertex past the right edge becomes (0, -3). A
     * scale uses the ratio of the current to the last distance from center, e.g. 120 / 100 = 1.2.
     */
    private void dragPoints(int handle, float screenX, float screenY, float currentX, float currentY, float lastX, float lastY) {

        if (view == null ||
                points.size() <= 2) {
            return;
        }

        if (handle == POLY_HANDLE_MOVE) {

            int state = classifyEdges(points, screenX, screenY, -1, 0);
            //refrain from moving together

            if ((state & EDGE_LEFT) != 0 ||
                    (state & EDGE_RIGHT) != 0) {
                screenX = 0;
            }
            if ((state & EDGE_TOP) != 0 ||
                    (state & EDGE_BOTTOM) != 0) {
                screenY = 0;
            }


            for (GeometryUtils.AnglePointF point : points) {
                point.x += screenX;
                point.y += screenY;
            }
            center.x += screenX;
            center.y += screenY;
            view.invalidate();
        } else if (handle == POLY_HANDLE_SCALE) {
            float radius = GeometryUtils.distance(
                    center.x, center.y, currentX, currentY);
            float radiusOld = GeometryUtils.distance(
                    center.x, center.y, lastX, lastY);
            float factor = radius / radiusOld;
            // scalePoints places every vertex at baseRadius times this factor, so with baseRadius
            // 100 and factor 1.2 the radius becomes 120.
            scalePoints(factor, baseRadius);
        }
    }


    /**
     * Move, outer and inner drags pass through clampOffset, and the outer and inner rings use only
     * its vertical component. The start and end handles rotate from the absolute position and
     * delta, and the centre handle extends the arc by the raw vertical delta. Every handle except
     * HANDLE_NONE invalidates.
     */
    private void dragShape(int handle, float screenX, float screenY, float currentX, float currentY) {
        switch (handle) {
            case HANDLE_NONE:
                return;
            case ARC_HANDLE_MOVE:
                float[] offset = clampOffset(screenX, screenY);
                shapeHelper.moveCenter(offset[0], offset[1]);
                break;
            case ARC_HANDLE_OUTER:
                offset = clampOffset(screenX, screenY);
                shapeHelper.resizeOuter(offset[1]);
                break;
            case ARC_HANDLE_INNER:
                offset = clampOffset(screenX, screenY);
                shapeHelper.shrinkInner(offset[1]);
                break;
            case ARC_HANDLE_END:
                shapeHelper.rotateFromBottomTouch(currentX, currentY, screenX, screenY);
                break;
            case ARC_HANDLE_CENTER:
                shapeHelper.extendArc(screenY);
                break;
            case ARC_HANDLE_START:
                shapeHelper.rotateFromTopTouch(currentX, currentY, screenX, screenY);
                break;
        }
        view.invalidate();
    }

    /**
     * The arc's current bounds come from computeOffsetBounds on the shared temp path. An axis is
     * zeroed only when moving toward an image edge the bounds already reach or cross: with
     * bounds.left 10 and image left 12, dx -4 becomes 0 while dx +4 passes.
     */
    private float[] clampOffset(float screenX, float screenY) {
        RectF imageBounds = this.imageRect;
        RectF offsetBounds = shapeHelper.computeOffsetBounds(
                obtainTempPath());
        float[] offset = new float[]{screenX, screenY};
        if (screenX < 0.0f &&
                offsetBounds.left <= imageBounds.left) {
            offset[0] = 0;
        } else if (screenX > 0.0f &&
                offsetBounds.right >= imageBounds.right) {
            offset[0] = 0;
        }

        if (screenY < 0.0f &&
                offsetBounds.top <= imageBounds.top) {
            offset[1] = 0;
        } else if (screenY > 0.0f &&
                offsetBounds.bottom >= imageBounds.bottom) {
            offset[1] = 0;
        }
        return offset;
    }

    /**
     * 判断多边形所在顶点分别在那些边界
     *
     * @param angleDirect 矢量的角度
     */
    private int classifyEdges(ArrayList<GeometryUtils.AnglePointF> points, float X, float Y, float R, float angleDirect) {
        // Three modes: with angleDirect 0 and R at most 0 each vertex is shifted by (X, Y); with
        // angleDirect 0 and R positive it is placed at distance R from center along its own angle;
        // otherwise it is rotated about center by angleDirect degrees, ignoring X, Y and R. Each
        // vertex can add one horizontal and one vertical flag; a null list reports EDGE_IN.
        int flag = EDGE_IN;
        if (points == null) {
            return flag;
        }
        RectF imageRect = this.imageRect;
        double angleRadian = Math.toRadians(angleDirect);
        double cosA = Math.cos(angleRadian);
        double sinA = Math.sin(angleRadian);
        for (GeometryUtils.AnglePointF point : points) {
            double x, y;
            if (angleDirect == 0) {
                if (R <= 0.0F) {
                    x = point.x + X;
                } else {
                    double radius = R;
                    x = center.x + radius * Math.cos(point.getAngleRadians());
                }
                if (R <= 0) {
                    y = point.y + Y;
                } else {
                    double radius = R;
                    y = center.y + radius * Math.sin(point.getAngleRadians());
                }
            } else {
                x = center.x + ((double) (point.x - center.x)) * cosA - ((double) (point.y - center.y)) * sinA;
                y = center.y + ((double) (point.x - center.x)) * sinA + ((double) (point.y - center.y)) * cosA;
            }
            if (x > imageRect.right) {
                flag |= EDGE_RIGHT;
            } else if (x < imageRect.left) {
                flag |= EDGE_LEFT;
            }
            if (y > imageRect.bottom) {
                flag |= EDGE_BOTTOM;
            } else if (y < imageRect.top) {
                flag |= EDGE_TOP;
            }
        }
        return flag;
    }

    /**
     * 缩放裁切区域
     *
     * @param factor 缩放比例
     */
    void scaleCropFrame(float factor) {
        // Works in cropFrame units with a fixed 100-unit minimum. Each side moves by width × (1 −
        // factor) / 2: a 400-wide frame at factor 1.1 gives −20, and inset(−20) grows it to 440.
        // With a fixed 4:3 ratio offsetY follows as −15.
        float minCropWidth = 100;
        float minCropHeight = 100;
        RectF scale = new RectF(this.cropFrame);

        float offsetX = scale.width() * (1 - factor) / 2;
        float offsetY = scale.height() * (1 - factor) / 2;

        if (fixedAspect) {
            if (offsetX != 0) {
                offsetY = offsetX / aspectRatio;
            } else if (offsetY != 0) {
                offsetX = offsetY * aspectRatio;
            }
        }

        // Only growth is capped, at the size of imageBounds, keeping the ratio when it is fixed.
        if (factor > 1.0f) {
            if (scale.width() + offsetX * 2 > imageBounds.width()) {
                offsetX = (imageBounds.width() - scale.width()) / 2;
                if (fixedAspect) {
                    offsetY = offsetX / aspectRatio;
                }
            }
            if (scale.height() + offsetY * 2 > imageBounds.height()) {
                offsetY = (imageBounds.height() - scale.height()) / 2;
                if (fixedAspect) {
                    offsetX = offsetY * aspectRatio;
                }
            }
        }
        scale.inset(offsetX, offsetY);

        // Check to see if width/height are at least 100px
        if (scale.width() < minCropWidth) {
            scale.inset(-(minCropWidth - scale.width()) / 2, 0);
        }
        // With a fixed ratio the minimum height is the width limit divided by it, e.g. 100 / 1.333
        // = 75.
        if (fixedAspect)
            minCropHeight /= aspectRatio;
        if (scale.height() < minCropHeight) {
            scale.inset(0, -(minCropHeight - scale.height()) / 2);
        }


        // Overflow counts only while growing; a shrinking step never pushes the frame back inside.
        boolean leftOut = scale.left < imageBounds.left && factor > 1.0f;
        boolean rightOut = scale.right > imageBounds.right && factor > 1.0f;
        boolean topOut = scale.top < imageBounds.top && factor > 1.0f;
        boolean bottomOut = scale.bottom > imageBounds.bottom && factor > 1.0f;

        // Check to see if the frame exceeds the image bounds
        if (fixedAspect && (leftOut || topOut || rightOut || bottomOut)) {
            // A fixed-ratio frame that would cross any edge reverses this step's inset instead of
            // being shifted back inside.
            scale.inset(-offsetX, -offsetY);
        } else {
            // See which sides exceed boundary
            if (leftOut && rightOut) {
                // Restore both sides to previous state
                scale.inset(-offsetX, 0);
            } else {
                // A free frame crossing both horizontal sides loses its horizontal growth;
                // crossing one side it is shifted back to that edge and keeps its new width.
                if (leftOut) {
                    // Push back to boundary
                    scale.offset(imageBounds.left - scale.left, 0);
                }
                if (rightOut) {
                    //Pull back to boundary
                    scale.offset(-(scale.right - imageBounds.right), 0);
                }
            }
            // Vertical handling mirrors the horizontal: both sides out undoes the vertical growth,
            // one side out shifts the frame back to that edge.
            if (topOut && bottomOut) {
                scale.inset(0, -offsetY);
            } else {
                if (topOut) {
                    scale.offset(0, imageBounds.top - scale.top);
                }
                if (bottomOut) {
                    scale.offset(0, -(scale.bottom - imageBounds.bottom));
                }
            }
        }

        // set copies into the caller-owned cropFrame, then the screen rect is recomputed.
        cropFrame.set(scale);
        updateCropRect();
        view.invalidate();
    }

    /**
     * The target radius is timeChange × variedParam; classifyEdges previews every vertex at that
     * radius and the whole step is dropped if any would leave imageRect. Otherwise each vertex
     * goes to center plus the radius along its stored angle, e.g. radius 120 at angle 0 lands at
     * (center.x + 120, center.y).
     */
    void scalePoints(float timeChange, float variedParam) {
        float factor = timeChange * variedParam;
        int state = classifyEdges(points, 0, 0, factor, 0);
        if (state != EDGE_IN) {
            return;
        }
        for (GeometryUtils.AnglePointF point : points) {
            point.x = center.x + ((Double) (factor * Math.cos(point.getAngleRadians()))).floatValue();
            point.y = center.y + ((Double) (factor * Math.sin(point.getAngleRadians()))).floatValue();
        }
        view.invalidate();
    }

    /**
     * 检测手势落点位置，点坐标、边坐标
     */
    private int hitTestPoints(float currentX, float currentY) {
        if (shape != SHAPE_POLY_GRID || view == null) {
            return HANDLE_NONE;
        }
        if (GeometryUtils.isWithinRadius(center, currentX, currentY, this.touchRadius)) {
            regeneratePoints(points);
        }
        if (points != null && view != null && imageRect.contains(currentX, currentY)) {
            if (isPointNear(currentX, currentY, points, this.touchRadius)) {
                rotatePoints(360F / gridCount / 10, points);

            }
            if (isEdgeNear(currentX, currentY, points, this.touchRadius)) {
                baseRadius = getBaseRadius();
                return POLY_HANDLE_SCALE;
            }
            if (GeometryUtils.pathContains(
                    GeometryUtils.toPath(points), currentX, currentY)) {
                return POLY_HANDLE_MOVE;
            }
            animating = points.size() > 2;
            view.invalidate();
        }
        return HANDLE_NONE;
    }

    /**
     * Touches within 20 px of the centre pick the centre handle. Math.atan only returns −90 to 90
     * degrees, so the sign of dy / dx decides the side: a touch 10 right and 10 above the centre
     * gives −45 and is tested against startAngle, while positive angles are shifted by −180 and
     * tested against the end angle. Handles must lie within 10 degrees and between halfRadius and
     * radius; rings within 20 px past the arc's ends; anything inside the arc path moves it.
     */
    private int hitTestShape(float currentX, float currentY) {
        if (shape != SHAPE_ARC)
            return HANDLE_NONE;
        if (GeometryUtils.distance(
                currentX, currentY, shapeHelper.centerX, shapeHelper.centerY) < 20.0F) {
            return ARC_HANDLE_CENTER;
        }


        double angle = Math.toDegrees(
                Math.atan((currentY - shapeHelper.centerY) /
                        (currentX - shapeHelper.centerX)));
        float distance = GeometryUtils.distance(
                currentX, currentY, shapeHelper.centerX, shapeHelper.centerY);

        float diffRadius = Math.abs(distance - shapeHelper.halfRadius);
        float diffOuterRadius = Math.abs(distance - shapeHelper.radius);
        if (angle < 0) {
            if (Math.abs(angle - shapeHelper.startAngle) < 10 &&
                    distance > shapeHelper.halfRadius &&
                    distance < shapeHelper.radius) {
                return ARC_HANDLE_START;
            }
            if (angle < shapeHelper.startAngle) {
                if (diffRadius < 20.0F) {//detect inner boundary
                    return ARC_HANDLE_INNER;
                } else if (diffOuterRadius < 20.0F) {//detect outer boundary
                    return ARC_HANDLE_OUTER;
                }
            }
        } else {
            angle -= 180;
            if (Math.abs(angle - (shapeHelper.startAngle + shapeHelper.sweepAngle)) < 10 &&
                    distance > shapeHelper.halfRadius &&
                    distance < shapeHelper.radius) {
                return ARC_HANDLE_END;
            }
            if (angle > shapeHelper.startAngle + shapeHelper.sweepAngle) {
                if (diffRadius < 20.0F) {//detect inner boundary
                    return ARC_HANDLE_INNER;
                } else if (diffOuterRadius < 20.0F) {//detect outer boundary
                    return ARC_HANDLE_OUTER;
                }
            }
        }

        if (GeometryUtils.pathContains(
                appendArcPath(null), currentX, currentY)) {
            return ARC_HANDLE_MOVE;
        }
        return HANDLE_NONE;
    }

    /**
     * Requires a non-empty points list; used as the scale base when an edge drag begins.
     */
    float getBaseRadius() {
        return GeometryUtils.distanceBetween(center, points.get(0));
    }

    /**
     * Cycles gridCount through 3 to 10, with 10 wrapping to 3. An existing polygon keeps its
     * centre and the radius of its first vertex and is rebuilt regular from angle 0; an empty list
     * is refitted to imageRect instead.
     */
    private void regeneratePoints(ArrayList<GeometryUtils.AnglePointF> points) {
        if (++gridCount >= 11) {
            gridCount = 3;
        }
        if (points != null && !points.isEmpty()) {
            GeometryUtils.AnglePointF pivot = points.get(0);
            ArrayList<GeometryUtils.AnglePointF> newPoints = GeometryUtils.regularPolygon(
                    GeometryUtils.distanceBetween(center, pivot),
                    center.x, center.y, gridCount, 0);
            points.clear();
            points.addAll(newPoints);
        } else {
            regeneratePointsIn(imageRect, points, gridCount);
        }
    }

    /**
     * Returns the shared temp path, including the closing line, so callers must use it before the
     * next path request.
     */
    Path getCropPath() {
        return buildHeartPath(cropRect, true);
    }

    /**
     * A heart of margin m is m(2 + √2) wide and m(√2 + 1/√2 + 1) tall, so aspectRatio is about
     * 1.094. Wider rects are height-limited: 300 by 200 gives ratio 1.5 and m = 200 / 3.121 ≈
     * 64.08. Narrower rects are width-limited with m = width / 3.414, and the heart is centred
     * vertically in the spare height.
     */
    private Path buildHeartPath(Rect cropRect, boolean hasCircle) {
        double aspectRatio = (2 + Math.sqrt(2)) / (Math.sqrt(2) + 1 / Math.sqrt(2) + 1);
        double actualRatio = cropRect.width() / (double) cropRect.height();
        double marginH;
        double marginV;
        float y0;
        y0 = cropRect.top;
        if (actualRatio > aspectRatio) {
            marginV = cropRect.height() / (Math.sqrt(2) + 1 / Math.sqrt(2) + 1);
            return buildHeartOutline(cropRect.centerX(), cropRect.height(),
                    y0, marginV, hasCircle);
        } else {
            marginH = cropRect.width() / (2 + Math.sqrt(2));
            return buildHeartOutline(cropRect.centerX(),
                    (float) (cropRect.width() / aspectRatio),
                    (float) (y0 + (cropRect.height() - cropRect.width() / aspectRatio) / 2),
                    marginH, hasCircle);
        }

    }

    /**
     * Two half-circle arcs of radius marginH sit on the band y0 to y0 + 2m: the right one starts
     * at 225 degrees, the left at 135, each sweeping 180. A V then runs from (centerX + √2m,
     * startY) down to the tip (centerX, y0 + height) and back; hasCircle adds a line up to centerX
     * at endY − 2√2m. For m 64.08, y0 0, height 200 and centerX 150 the V spans about 59.4 to
     * 240.6 at y about 109.4.
     */
    private Path buildHeartOutline(float centerX, float height, float y0, double marginH, boolean hasCircle) {
        Path path = obtainTempPath();
        double marginV1 = (marginH / Math.sqrt(2));
        double marginH1 = (Math.sqrt(2) * marginH);
        double startX = centerX + marginV1;
        double circleRight = startX + marginH;
        double circleLeft = centerX - marginV1;
        double circleLeftThird = circleLeft - marginH;
        float startY = (float) (height - marginH1) + y0;
        double endY = (height) + y0;
        float circleBottom = (float) (marginH * 2) + y0;

        RectF tRect = obtainTempRect();
        tRect.set((float) (startX - marginH), y0, (float) circleRight, circleBottom);
        path.addArc(tRect, 225, 180);
        tRect.set((float) (circleLeftThird), y0, (float) (circleLeft + marginH), circleBottom);
        path.addArc(tRect, 135, 180);

        path.moveTo((float) (centerX + marginH1), startY);
        path.lineTo(centerX, (float) endY);
        path.lineTo((float) (centerX - marginH1), startY);
        if (hasCircle)
            path.lineTo((float) centerX, (float) (endY - 2 * marginH1));
        return path;
    }

    /**
     * 从中心向外画满
     */
    private void regeneratePointsIn(RectF imageRect, ArrayList<GeometryUtils.AnglePointF> points, int pointCount) {
        ArrayList<GeometryUtils.AnglePointF> newPoints = GeometryUtils.regularPolygonInRect(imageRect, pointCount, 0);
        centerOn(imageRect);
        points.clear();
        points.addAll(newPoints);
    }

    /**
     * 重置中心的坐标
     */
    private void centerOn(RectF imageRect) {
        center.x = (imageRect.left + imageRect.right) / 2;
        center.y = (imageRect.top + imageRect.bottom) / 2;
    }

    private boolean isPointNear(float currentX, float currentY, ArrayList<GeometryUtils.AnglePointF> points, float touchRadius) {
        for (PointF point : points) {
            if (GeometryUtils.isWithinRadius(point,
                    currentX, currentY, touchRadius)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The last vertex pairs with the first, so the closing edge is tested too.
     */
    private boolean isEdgeNear(float currentX, float currentY, ArrayList<GeometryUtils.AnglePointF> points, float touchRadius) {
        for (int x = 0; x < points.size(); x++) {
            PointF pStart = points.get(x);
            PointF pEnd = x == points.size() - 1 ? points.get(0) : points.get(x + 1);

            float distance = (float) GeometryUtils.distanceToLine(
                    pStart, pEnd, currentX, currentY);
            if (distance < touchRadius) {
                return true;
            }
        }
        return false;
    }

    /**
     * 参数为旋转角度
     */
    void rotatePolygon(float degrees) {
        rotatePoints(degrees, points);
    }

    private void rotatePoints(float degrees, ArrayList<GeometryUtils.AnglePointF> points) {
        if (this.classifyEdges(
                points,
                0, 0, -1, degrees) != EDGE_IN) {
            return;
        }


        for (GeometryUtils.AnglePointF point : points) {
            GeometryUtils.rotateAround(point, center, degrees);
        }
    }

    void resetRadius() {
        if (shape == SHAPE_POLY_GRID) {
            baseRadius = 0;
        }
    }

    /**
     * Three or more vertices, the same bound dragPoints and prepareShape use.
     */
    boolean hasPoints() {
        return shape == SHAPE_POLY_GRID && points != null && points.size() > 2;
    }

    /**
     * Inverts the view's translate and scale: (500, 300) with translation (100, 50) and scale 2
     * becomes (200, 125). Returns new PointF objects, or null when there are no vertices.
     */
    ArrayList<PointF> getPointsInImageSpace() {
        if (points == null || points.isEmpty()) {
            return null;
        }
        float offsetX = view.getTransX();
        float offsetY = view.getTransY();
        float scaleX = view.getScaleX();
        float scaleY = view.getScaleY();


        ArrayList<PointF> imagePoints = new ArrayList<>();
        for (PointF point : points) {
            imagePoints.add(new PointF((point.x - offsetX) / scaleX,
                    (point.y - offsetY) / scaleY));
        }
        return imagePoints;
    }

    /**
     * 最终绘制函数
     */
    protected void drawOverlay(Canvas canvas) {
        canvas.save();
        // A disabled overlay only paints cropRect opaque black; drawDim sets dimColor again on a
        // later enabled draw.
        if (!isEnabled()) {
            dimPaint.setColor(0xFF000000);
            canvas.drawRect(cropRect, dimPaint);
        } else {

            //绘制灰色遮罩
            Path cropPath = buildShapePath(shape);
            // Without shadow-layer support the four flat dim bands are drawn; otherwise the canvas
            // is clipped to everything outside the shape and the cached blurred capture for the
            // current rotation is drawn through the bitmap and supp matrices, falling back to the
            // flat dim when the capture or supp matrix is missing or the draw reports failure.
            if (!FrameRenderer.supportsShadowLayer(canvas)) {
                drawDim(canvas, dimPaint);
            } else {
                ViewUtil.clipPathSafe(canvas, cropPath,
                        Region.Op.DIFFERENCE);

                Bitmap bmp = bitmapCache.get(
                        view.getDisplayRotation() % 360
                );
                if (view == null || !ImageUtils.isUsable(bmp)) {
                    drawDim(canvas, dimPaint);
                } else {
                    // reset clears the colour and flags so the capture is drawn unfaded; drawDim
                    // sets dimColor again if it is needed.
                    dimPaint.reset();
                    if (view.getSuppMatrix() == null) {
                        drawDim(canvas, dimPaint);
                    } else {
                        Matrix matrix = getBitmapDrawMatrix(bmp);

                        if (!FrameRenderer.drawBitmapMatrixPaint(canvas, bmp, matrix, dimPaint)) {
                            drawDim(canvas, dimPaint);
                        }
                    }
                }


            }
            // Removes the clip so the border, handles and guides can also be drawn over the crop
            // area.
            canvas.restore();

            //绘制边界
            applyDashEffect(borderPaint);
            // For SHAPE_LOVE the border is rebuilt without the line back to the top. buildHeartPath
            // resets the shared Path that cropPath refers to, so cropPath is not used after this.
            canvas.drawPath(
                    shape == SHAPE_LOVE ? buildHeartPath(cropRect, false) : cropPath,
                    borderPaint);
            //绘制边角线
            if (defaultMode == OVERLAY_MODE_ALWAYS ||
                    (defaultMode == OVERLAY_MODE_AUTO &&
                            gestureState == TOUCH_STATE_ACTIVE)) {

                drawHandles(canvas);
            }

            // Each draw schedules run: 50 ms later while animating, immediately otherwise; run
            // only invalidates while animating, so the loop ends once animating is false.
            host.postDelayed(this, animating ? 50 : 0);

            //绘制内部形状
            borderPaint.setPathEffect(null);

            // Guides use gridPaint and handlePaint; borderPaint has just lost its dash, so the
            // outer oval below is solid.
            drawShape(canvas, shape);

            // While animating the method returns here, so the outer oval appears only once
            // animation stops.
            if (animating) {
                return;
            }

            //外部边框
            if (showGrid) {
                drawOuterBorder(canvas);
            }
        }
    }

    /**
     * Rectangles draw aspectX rows and aspectY columns; when neither is above 1 (e.g. 1:1) thirds
     * are drawn instead, but only during an active gesture in AUTO mode. Ovals get a centre cross
     * under the same condition. The arc draws six spokes from the inner radius to the centre at
     * startAngle plus 0 to 5 fifths of sweepAngle, then a centre dot.
     */
    private void drawShape(Canvas canvas, int shape) {
        switch (shape) {
            case SHAPE_RECT:
            case SHAPE_RECT_GRID:
                if (!drawGrid(canvas, aspectX,
                        aspectY) && isGridVisible()) {
                    drawGrid(canvas, 3, 3);
                }
                break;
            case SHAPE_OVAL:
            case SHAPE_CIRCLE_GRID:
                if (isGridVisible()) {
                    drawCross(canvas);
                }
                break;

            case SHAPE_POLY_GRID:
                break;
            case SHAPE_ARC:
                float sweepAngle = shapeHelper.sweepAngle / 5;
                float startAngle = shapeHelper.startAngle;
                for (int x = 0; x <= 5; x++) {
                    double radianAngle = Math.toRadians(startAngle + x * sweepAngle);
                    int cx = (int) (shapeHelper.centerX - shapeHelper.halfRadius * Math.cos(radianAngle));
                    int cy = (int) (shapeHelper.centerY + shapeHelper.halfRadius * Math.sin(radianAngle));
                    canvas.drawLine(cx,
                            cy,
                            shapeHelper.centerX,
                            shapeHelper.centerY, gridPaint);
                }

                canvas.drawCircle(shapeHelper.centerX,
                        shapeHelper.centerY,
                        UiHelper.getHandlerSizeHalf(),
                        handlePaint);
                break;
            default:
                Logger.log("JoeyFui", "Unknown shape.");
        }
    }

    /**
     * Fills the shared temp path for the current shape; the polygon keeps the empty path if the
     * builder returns null, and the heart path is the same shared object, reset again by
     * buildHeartPath.
     */
    private Path buildShapePath(int shape) {
        Path cropPath = obtainTempPath();
        switch (shape) {
            case SHAPE_OVAL:
            case SHAPE_CIRCLE_GRID:
                RectF ovalRect = obtainTempRect();
                ovalRect.set(cropRect);
                cropPath.addOval(ovalRect, Path.Direction.CW);
                break;
            case SHAPE_RECT:
            case SHAPE_RECT_GRID:
                cropPath.addRect(cropRect.left, cropRect.top,
                        cropRect.right, cropRect.bottom,
                        Path.Direction.CW);
                break;
            case SHAPE_POLY_GRID:
                Path polygonPath = GeometryUtils.buildPolygonPath(cropPath, points);
                if (polygonPath != null) {
                    cropPath = polygonPath;
                }
                break;
            case SHAPE_ARC:
                cropPath = appendArcPath(cropPath);
                break;
            case SHAPE_LOVE:
                cropPath = buildHeartPath(cropRect, true);
                break;
            default:
                Logger.log("JoeyFui", "Unknown shape.");
        }
        return cropPath;
    }

    /**
     * 获得仿射变换矩阵
     */
    private Matrix getBitmapDrawMatrix(Bitmap bmp) {
        Matrix bitmapMatrix = obtainTempMatrix();
        bitmapMatrix.set(getBitmapMatrix(view, bmp));
        bitmapMatrix.postConcat(view.getSuppMatrix());
        return bitmapMatrix;
    }

    Matrix getImageMatrix() {
        return view.getImageViewMatrix();
    }

    /**
     * Runs on the shared temp path, so it wipes any path returned earlier.
     */
    int getArcOffsetY() {
        return shapeHelper.computeDeltaY(shapeHelper.computePathBounds(obtainTempPath()));
    }

    /**
     * hitTestShape passes null here and receives the arc outline for its containment test.
     */
    Path appendArcPath(Path path) {
        return shapeHelper.appendArcToPath(path);
    }

    /**
     * Horizontal and vertical lines through the centre of cropRect, spanning its full width and
     * height.
     */
    private void drawCross(Canvas canvas) {
        if (cropRect != null) {
            int left = cropRect.left;
            int sy = cropRect.centerY();
            int right = cropRect.right;
            int sx = cropRect.centerX();
            int top = cropRect.top;
            int bottom = cropRect.bottom;
            //绘制网格
            canvas.drawLine(left, sy, right, sy, gridPaint);
            canvas.drawLine(sx, top, sx, bottom, gridPaint);
        }
    }

    // Determines if the guidelines should be drawn on the UI
    private boolean isGridVisible() {
        // Uses overlayMode, while handle drawing in drawOverlay uses defaultMode.
        return overlayMode == OVERLAY_MODE_AUTO &&
                gestureState != TOUCH_STATE_IDLE;
    }

    /**
     * No redraw here: setting false stops the loop at the next run, and setting true needs a draw
     * to post run again.
     */
    public void setAnimating(boolean animating) {
        this.animating = animating;
    }

    /**
     * A new effect on each draw, offset by dashPhase, so the dashes appear to march as run adds to
     * the phase.
     */
    private void applyDashEffect(Paint paint) {
        paint.setPathEffect(new DashPathEffect(
                UiHelper.DashSpec.dashIntervals,
                dashPhase));
    }

    @Override
    public void run() {
        // Adds 2 px of dash phase per tick; at a 50 ms delay that is at most 40 px per second.
        if (animating && view != null) {
            dashPhase += 2f;
            view.invalidate();
        }
    }

    /**
     * Draw the dimmed overlay outside the frame
     * 绘制暗淡的区域
     */
    private void drawDim(Canvas canvas, Paint dimPaint) {
        // Full-width bands above and below the rect and side bands only at its height, so no area
        // is painted twice and the alpha stays even.
        dimPaint.setColor(dimColor);
        // Top, bottom, left, right
        canvas.drawRect(0, 0, canvas.getWidth(), cropRect.top, dimPaint);
        canvas.drawRect(0, cropRect.bottom, canvas.getWidth(), canvas.getHeight(), dimPaint);
        canvas.drawRect(0, cropRect.top, cropRect.left, cropRect.bottom, dimPaint);
        canvas.drawRect(cropRect.right, cropRect.top, canvas.getWidth(), cropRect.bottom, dimPaint);
    }

    /**
     * 绘制expand扩展箭头
     *
     * @param canvas Canvas to draw to
     */
    private void drawHandles(Canvas canvas) {
        // Rectangles get corner brackets and edge marks; ovals a centre dot and four short arcs;
        // the polygon a dot at the centre and at each vertex. Arc and heart shapes draw no handles
        // here.
        Rect rect = cropRect;
        switch (shape) {
            case SHAPE_RECT:
            case SHAPE_RECT_GRID:
                drawCornerBrackets(canvas, rect, cornerPaint);
                drawEdgeHandles(canvas, rect, cornerPaint);
                break;
            case SHAPE_CIRCLE_GRID:
            case SHAPE_OVAL:
                int cx = rect.left + (rect.right - rect.left) / 2;
                int cy = rect.top + (rect.bottom - rect.top) / 2;
                canvas.drawCircle(cx, cy,
                        UiHelper.getSmallSpacing(),
                        handlePaint);
                drawRoundCorners(canvas, rect, cornerPaint);
                break;
            case SHAPE_POLY_GRID:
                int padding = UiHelper.getMediumPadding();
                canvas.drawCircle(center.x, center.y,
                        padding, handlePaint);
                for (int f = 0; f < points.size(); f++) {
                    PointF point = points.get(f);
                    canvas.drawCircle(point.x, point.y,
                            padding, handlePaint);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Draws 20-degree arcs of the inscribed ellipse centred on 0, 90, 180 and 270 degrees, e.g.
     * −10 to 10 at the right middle, marking the four extremes of the oval.
     */
    private void drawRoundCorners(Canvas canvas, Rect rect, Paint paint) {
        // Draw our round rect corners
        arcRect.set(rect);

        float c = 10f;
        for (int f = 0; f < 360; f += 90) {
            canvas.drawArc(arcRect, f - 10f, c * 2, false, paint);
        }
    }

    /**
     * The segment half length is min(1.5 × handleSizePx, minSide / 2) / 2 in integer maths: with
     * 90 px handles and a 400 by 200 rect, min(135, 100) / 2 = 50, giving 100 px segments centred
     * on each edge.
     */
    private void drawEdgeHandles(Canvas c, Rect r, Paint paint) {
        int w = r.width();
        int h = r.height();
        int minSide = Math.min(w, h);

        int xCenter = r.centerX();
        int yCenter = r.centerY();
        float half = Math.min((int) (handleSizePx * 1.5), minSide / 2) / 2;

        // Top and bottom edges
        float x0 = xCenter - half;
        float x1 = xCenter + half;
        c.drawLine(x0, r.top, x1, r.top, paint);
        c.drawLine(x0, r.bottom, x1, r.bottom, paint);

        // Left and right edges
        float y0 = yCenter - half;
        float y1 = yCenter + half;
        c.drawLine(r.left, y0, r.left, y1, paint);
        c.drawLine(r.right, y0, r.right, y1, paint);
    }

    /**
     * 绘制四角的标志
     */
    private void drawCornerBrackets(Canvas canvas, Rect r, Paint paint) {
        // Each stroke starts half a stroke width beyond the corner so the horizontal and vertical
        // strokes overlap into a filled corner; the length is handleSizePx capped at half the
        // shorter side.
        float lw = paint.getStrokeWidth() / 2f;
        float cornerLen = Math.min(handleSizePx, Math.min(r.width(), r.height()) / 2);
        // LT H
        canvas.drawLine(r.left - lw, r.top, r.left + cornerLen, r.top, paint);
        // LB H
        canvas.drawLine(r.left - lw, r.bottom, r.left + cornerLen, r.bottom, paint);
        // RT H
        canvas.drawLine(r.right + lw, r.top, r.right - cornerLen, r.top, paint);
        // RB H
        canvas.drawLine(r.right + lw, r.bottom, r.right - cornerLen, r.bottom, paint);

        // LT V
        canvas.drawLine(r.left, r.top - lw, r.left, r.top + cornerLen, paint);
        // RT V
        canvas.drawLine(r.right, r.top - lw, r.right, r.top + cornerLen, paint);
        // LB V
        canvas.drawLine(r.left, r.bottom + lw, r.left, r.bottom - cornerLen, paint);
        // RB V
        canvas.drawLine(r.right, r.bottom + lw, r.right, r.bottom - cornerLen, paint);
    }

    /**
     * 绘制网格
     */
    private boolean drawGrid(Canvas canvas, int x, int y) {
        // x sets the number of rows (horizontal lines) and y the columns. The step comes from
        // integer rect sizes divided by an int, so it is truncated: height 200 with x = 3 gives
        // step 66, lines at 66 and 132 below the top, and a last band of 68. Returns whether
        // anything was drawn.
        boolean found = false;
        if (x > 1) {
            float stepY = (cropRect.bottom - cropRect.top) / x;
            for (int ix = 1; ix < x; ix++) {
                float offsetY = cropRect.top + ix * stepY;
                canvas.drawLine(cropRect.left, offsetY, cropRect.right, offsetY, gridPaint);
            }
            found = true;
        }

        if (y > 1) {
            float stepX = (cropRect.right - cropRect.left) / y;
            for (int iy = 1; iy < y; iy++) {
                float cx = cropRect.left + iy * stepX;
                canvas.drawLine(cx, cropRect.top, cx, cropRect.bottom, gridPaint);
            }
            found = true;
        }
        return found;
    }

    /**
     * 绘制边缘
     */
    private void drawOuterBorder(Canvas canvas) {
        // Drawn after the dash effect is cleared, so it is a solid oval inscribed in cropRect.
        canvas.drawOval(new RectF(cropRect), borderPaint);
    }

    /**
     * Only a real change redraws; returning to idle with the polygon also clears baseRadius.
     */
    public void setTouchMode(int mode) {
        if (mode != gestureState) {
            gestureState = mode;
            view.invalidate();
        }
        if (mode == TOUCH_STATE_IDLE && shape == SHAPE_POLY_GRID) {
            resetRadius();
        }
    }

    //////////////////////////////相框的裁切操作手势处理///////////////////

    /**
     * See which handle the user touched
     * 判断手指点击了哪个位置
     *
     * @param x Touch point in screen space.
     * @param y Touch point in screen space.
     * @return The handle touched, or {@link #HANDLE_NONE} if none.
     */
    int getTouchHandle(float x, float y, int dx, int dy, int dxr, int dyb) {
        // Polygon, arc and heart shapes use their own tests. For the others dx, dy, dxr and dyb
        // shift the left, top, right and bottom edges of the mapped rect, and each edge within
        // touchRadius adds its bit. With touchRadius 60, rect (100, 100, 500, 400) and a touch at
        // (110, 390), the left and bottom edges match: 1 | 2 | 16 = 19. Only with no edge bit does
        // a touch inside the unshifted rect give HANDLE_CONTENT.
        if (shape == SHAPE_POLY_GRID) {
            return hitTestPoints(x, y);
        } else if (shape == SHAPE_ARC) {
            return hitTestShape(x, y);
        } else if (shape == SHAPE_LOVE) {
            Path cropPath = buildHeartPath(cropRect, true);
            if (GeometryUtils.pathContains(cropPath, x, y)) {
                return HANDLE_CONTENT;
            }
            return HANDLE_NONE;
        }
        Rect r = computeCropRect();
        int left = r.left + dx;
        int top = r.top + dy;
        int right = r.right + dxr;
        int bottom = r.bottom + dyb;
        // See if we are touching anywhere around the crop rect
        boolean isYTouchable = y >= top - touchRadius &&
                y < bottom + touchRadius;
        boolean isXTouchable = x >= left - touchRadius &&
                x < right + touchRadius;

        boolean touchLeft = Math.abs(left - x) < touchRadius && isYTouchable;
        boolean touchRight = Math.abs(right - x) < touchRadius && isYTouchable;
        boolean touchTop = Math.abs(top - y) < touchRadius && isXTouchable;
        boolean touchBottom = Math.abs(bottom - y) < touchRadius && isXTouchable;

        int value = HANDLE_NONE;

        if (touchLeft) {
            value |= HANDLE_LEFT;
        }
        if (touchRight) {
            value |= HANDLE_RIGHT;
        }
        if (touchTop) {
            value |= HANDLE_TOP;
        }
        if (touchBottom) {
            value |= HANDLE_BOTTOM;
        }
        if (value == HANDLE_NONE &&
                r.contains((int) x, (int) y)) {
            value = HANDLE_CONTENT;

        }
        return value;
    }

    /**
     * 移动裁切框
     */
    private void moveHandle(int handleIndex, float dx, float dy) {
        // Screen deltas are scaled into cropFrame units by frame size over screen size: an
        // 800-unit frame shown 400 px wide turns a 10 px drag into 20. Edge drags keep only the
        // axes of the touched edges and flip the sign for left and top, so dragging the left edge
        // 10 px left gives xDelta +20, a growth.
        Rect r = computeCropRect();

        if (handleIndex == HANDLE_CONTENT) {
            // 将屏幕位移换算为裁切框坐标
            float xDelta = dx * (cropFrame.width() / r.width());
            float yDelta = dy * (cropFrame.height() / r.height());
            moveCrop(xDelta, yDelta);
        } else {
            dx = (handleIndex & (HANDLE_LEFT | HANDLE_RIGHT)) == 0 ?
                    0 : dx;
            dy = (handleIndex & (HANDLE_TOP | HANDLE_BOTTOM)) == 0 ?
                    0 : dy;
            float xDelta = ((handleIndex & HANDLE_LEFT) != 0 ? -1 : 1) *
                    (dx * (cropFrame.width() / r.width()));
            float yDelta = ((handleIndex & HANDLE_TOP) == 0 ? 1 : -1) *
                    (dy * (cropFrame.height() / r.height()));
            resizeCrop(handleIndex,
                    xDelta,
                    yDelta);
        }

    }

    /**
     * 移动裁切区域
     */
    private void moveCrop(float dx, float dy) {
        //记录屏幕刷新区域
        dirtyRect.set(cropRect);

        // cropRect is copied into dirtyRect first because updateCropRect overwrites that same Rect
        // object. After the move the frame is pushed right or down if it crosses the left or top
        // bound, then left or up if it crosses the right or bottom bound.
        cropFrame.offset(dx, dy);
        // Adjust the crop bounds to stay within the image
        cropFrame.offset(
                Math.max(0.0f, imageBounds.left - cropFrame.left),
                Math.max(0.0f, imageBounds.top - cropFrame.top)
        );
        cropFrame.offset(
                Math.min(0, imageBounds.right - cropFrame.right),
                Math.min(0, imageBounds.bottom - cropFrame.bottom)
        );
        updateCropRect();

        //增加上次的刷新区域
        dirtyRect.union(cropRect);
        // The union is widened by the small spacing so the handle marks around the old and new
        // positions fall inside it.
        int inset = UiHelper.getSmallSpacing();
        dirtyRect.inset(-inset, -inset);

        view.invalidate();
    }

    /**
     * dx and dy are growth amounts; with a fixed ratio dy follows dx, or dx follows dy. Growth is
     * capped at the bounds size. A pure top, bottom, left or right drag with the other delta zero
     * moves just that edge, e.g. dy 20 on the top handle lifts the top by 20; corners and
     * fixed-ratio drags grow both sides, so inset(−20, −10) adds 40 to the width and 20 to the
     * height about the centre. Minimum size and a shift back inside follow.
     */
    private void resizeCrop(int handleIndex, float dx, float dy) {
        if (fixedAspect) {
            if (dx != 0) {
                dy = dx / aspectRatio;
            } else if (dy != 0) {
                dx = dy * aspectRatio;
            }
        }

        RectF scale = new RectF(this.cropFrame);
        if (dx > 0 && scale.width() + dx * 2 > imageBounds.width()) {
            dx = (imageBounds.width() - scale.width()) / 2;
            if (fixedAspect) {
                dy = dx / aspectRatio;
            }
        }
        if (dy > 0 && scale.height() + dy * 2 > imageBounds.height()) {
            dy = (imageBounds.height() - scale.height()) / 2;
            if (fixedAspect) {
                dx = dy * aspectRatio;
            }
        }

        if ((handleIndex & HANDLE_TOP) != 0 && dx == 0) {
            scale.set(
                    this.cropFrame.left,
                    this.cropFrame.top - dy,
                    this.cropFrame.right,
                    this.cropFrame.bottom
            );
        } else if ((handleIndex & HANDLE_BOTTOM) != 0 && dx == 0) {
            scale.set(
                    this.cropFrame.left,
                    this.cropFrame.top,
                    this.cropFrame.right,
                    this.cropFrame.bottom + dy
            );
        } else if ((handleIndex & HANDLE_LEFT) != 0 && dy == 0) {
            scale.set(
                    this.cropFrame.left - dx,
                    this.cropFrame.top,
                    this.cropFrame.right,
                    this.cropFrame.bottom
            );
        } else if ((handleIndex & HANDLE_RIGHT) != 0 && dy == 0) {
            scale.set(
                    this.cropFrame.left,
                    this.cropFrame.top,
                    this.cropFrame.right + dx,
                    this.cropFrame.bottom
            );
        } else {
            scale.inset(-dx, -dy);
        }

        if (scale.width() < minCropWidth) {
            scale.inset(-(minCropWidth - scale.width()) / 2, 0);
        }
        float minCropHeight = minCropWidth;
        if (fixedAspect) {
            minCropHeight /= aspectRatio;
        }
        if (scale.height() < minCropHeight) {
            scale.inset(0, -(minCropHeight - scale.height()) / 2);
        }

        if (scale.left < imageBounds.left) {
            scale.offset(imageBounds.left - scale.left, 0);
        } else if (scale.right > imageBounds.right) {
            scale.offset(-(scale.right - imageBounds.right), 0);
        }
        if (scale.top < imageBounds.top) {
            scale.offset(0, imageBounds.top - scale.top);
        } else if (scale.bottom > imageBounds.bottom) {
            scale.offset(0, -(scale.bottom - imageBounds.bottom));
        }
        cropFrame.set(scale);
        updateCropRect();
        view.invalidate();
    }

    //////////////////////////////Getters///////////////////////////////

    /**
     * 获得相框的RectF区域
     */
    RectF getCropRectF() {
        // A copy, so callers cannot move the frame through it.
        return new RectF(cropFrame.left, cropFrame.top, cropFrame.right, cropFrame.bottom);
    }

    /**
     * 将裁切框映射到屏幕坐标并转换为Rect区域
     */
    private Rect computeCropRect() {
        // Maps cropFrame through imageMatrix, rounds inward and then shrinks by half the line
        // width rounded up so the stroke stays inside the mapped frame: with lineWidth 3, (10.2,
        // 20.0, 110.8, 220.5) becomes (13, 22, 108, 218). The result is the shared mappedRect,
        // which updateCropRect stores as cropRect, so the two are one object.
        tempCropRect.set(cropFrame);
        imageMatrix.mapRect(tempCropRect);
        int lb = (int) (Math.ceil(lineWidth / 2f));
        mappedRect.set((int) Math.ceil(tempCropRect.left) + lb,
                (int) Math.ceil(tempCropRect.top) + lb,
                (int) Math.floor(tempCropRect.right) - lb,
                (int) Math.floor(tempCropRect.bottom) - lb);
        return mappedRect;
    }

    /**
     * 将相框的RectF区域转换为Rect
     */
    public void updateCropRect() {
        // Must follow every change to cropFrame or imageMatrix, since drawing reads cropRect.
        cropRect = computeCropRect();
    }

    public boolean isEnabled() {
        return overlayEnabled;
    }

    /**
     * Only drawOverlay reads this; when disabled it paints the crop rect black instead of the
     * overlay.
     */
    public void setEnabled(boolean enabled) {
        this.overlayEnabled = enabled;
    }
}
