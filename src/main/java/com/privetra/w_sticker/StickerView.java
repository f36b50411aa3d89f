package com.privetra.w_sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.privetra.fui.R;
import com.privetra.saving.Param;
import com.privetra.saving.SavingSticker;
import com.privetra.w_sticker.model.StickerAction;
import com.privetra.w_sticker.model.StickerSpec;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The sticker layer above the editor. Stickers are moved with one finger, scaled and rotated with
 * two fingers or the corner handle, deleted with the other corner handle; action icons appear under
 * the selected sticker. renderBitmap draws the stickers of one image for export.
 */
public class StickerView extends View {
    private static final int NONE = 0, DRAG = 1, ZOOM_HANDLE = 2, PINCH = 3;

    private final List<StickerSpec> stickers = new ArrayList<>();
    private final List<StickerAction> actions = new ArrayList<>();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float handleRadius;
    private Drawable deleteIcon;
    private Drawable zoomIcon;

    private StickerSpec selected;
    private int mode = NONE;
    private int currentIndex = Param.APPLY_TO_ALL;
    private final PointF last = new PointF();
    private float lastDistance;
    private float lastAngle;

    public StickerView(Context context) {
        this(context, null);
    }

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        handleRadius = 12 * getResources().getDisplayMetrics().density;
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStrokeWidth(getResources().getDisplayMetrics().density);
    }

    public List<StickerSpec> getStickers() {
        return stickers;
    }

    public void setStickers(List<StickerSpec> list) {
        stickers.clear();
        if (list != null) stickers.addAll(list);
        if (!stickers.contains(selected)) selected = null;
        invalidate();
    }

    /** A sticker without a matrix is centred at a quarter of the view's width. */
    public void addSticker(StickerSpec spec) {
        if (spec == null) return;
        if (!spec.placedOnView()) place(spec);
        stickers.add(spec);
        selected = spec;
        invalidate();
    }

    public void addSticker(StickerAction action) {
        addAction(action);
    }

    public void removeSticker(StickerSpec spec) {
        stickers.remove(spec);
        if (selected == spec) selected = null;
        invalidate();
    }

    public void addAction(StickerAction action) {
        actions.add(action);
        Collections.sort(actions, new Comparator<StickerAction>() {
            @Override
            public int compare(StickerAction a, StickerAction b) {
                return Integer.compare(a.getSlot(), b.getSlot());
            }
        });
        invalidate();
    }

    public Drawable getDrawable(int resId) {
        return ContextCompat.getDrawable(getContext(), resId);
    }

    public Drawable loadDrawable(int resId) {
        return getDrawable(resId);
    }

    public static StickerSpec findStickerById(List<StickerSpec> list, String id) {
        if (list == null || id == null) return null;
        for (StickerSpec spec : list) {
            if (spec != null && spec.getParam() instanceof SavingSticker
                    && id.equals(((SavingSticker) spec.getParam()).getId())) {
                return spec;
            }
        }
        return null;
    }

    /** True while the sticker is on this layer. */
    public boolean isTracked(StickerSpec spec) {
        return stickers.contains(spec);
    }

    public boolean isIdle() {
        return mode == NONE;
    }

    /** The image the layer shows: stickers narrowed to another image are hidden. */
    public void setCurrentIndex(int index) {
        currentIndex = index;
        invalidate();
    }

    /** The stickers that apply to image imageId, drawn at view size without handles. */
    public Bitmap renderBitmap(int imageId) {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, getWidth()), Math.max(1, getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (StickerSpec spec : stickers) {
            if (appliesTo(spec, imageId)) spec.draw(canvas);
        }
        return bitmap;
    }

    static boolean appliesTo(StickerSpec spec, int imageId) {
        if (spec == null || !spec.visible) return false;
        Param p = spec.getParam();
        return p == null || p.applyIndex == Param.APPLY_TO_ALL || imageId == Param.APPLY_TO_ALL || p.applyIndex == imageId;
    }

    /** The topmost sticker under (x, y), or null. */
    public StickerSpec findStickerAt(float x, float y) {
        for (int i = stickers.size() - 1; i >= 0; i--) {
            StickerSpec spec = stickers.get(i);
            if (appliesTo(spec, currentIndex) && spec.contains(x, y)) return spec;
        }
        return null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (StickerSpec spec : stickers) {
            if (appliesTo(spec, currentIndex)) spec.draw(canvas);
        }
        if (selected == null || !appliesTo(selected, currentIndex)) return;
        float[] c = selected.getCorners();
        for (int i = 0; i < 8; i += 2) {
            canvas.drawLine(c[i], c[i + 1], c[(i + 2) % 8], c[(i + 3) % 8], borderPaint);
        }
        drawIcon(canvas, deleteIcon(), c[0], c[1]);
        drawIcon(canvas, zoomIcon(), c[4], c[5]);
        for (int i = 0; i < actions.size(); i++) {
            PointF p = actionCenter(i);
            drawIcon(canvas, actions.get(i).getDrawable(), p.x, p.y);
        }
    }

    private void drawIcon(Canvas canvas, Drawable icon, float cx, float cy) {
        if (icon == null) return;
        int r = (int) handleRadius;
        icon.setBounds((int) cx - r, (int) cy - r, (int) cx + r, (int) cy + r);
        icon.draw(canvas);
    }

    /** Action icons sit in a row centred under the selected sticker's bounds. */
    private PointF actionCenter(int i) {
        RectF b = selected.getBounds();
        float step = handleRadius * 2.5f;
        float start = b.centerX() - step * (actions.size() - 1) / 2f;
        return new PointF(start + step * i, b.bottom + handleRadius * 1.5f);
    }

    private boolean near(float x, float y, float cx, float cy) {
        return Math.hypot(x - cx, y - cy) <= handleRadius * 1.5f;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return onDown(x, y);
            case MotionEvent.ACTION_POINTER_DOWN:
                if (selected != null && event.getPointerCount() == 2) {
                    mode = PINCH;
                    lastDistance = distance(event);
                    lastAngle = angle(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                onMove(event, x, y);
                return true;
            case MotionEvent.ACTION_POINTER_UP:
                mode = NONE;
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mode = NONE;
                invalidate();
                return true;
            default:
                return true;
        }
    }

    private boolean onDown(float x, float y) {
        if (selected != null && appliesTo(selected, currentIndex)) {
            float[] c = selected.getCorners();
            if (near(x, y, c[0], c[1])) {
                removeSticker(selected);
                return true;
            }
            if (near(x, y, c[4], c[5])) {
                mode = ZOOM_HANDLE;
                last.set(x, y);
                return true;
            }
            for (int i = 0; i < actions.size(); i++) {
                PointF p = actionCenter(i);
                if (near(x, y, p.x, p.y)) {
                    if (actions.get(i).getClickListener() != null) actions.get(i).getClickListener().onClick(selected);
                    invalidate();
                    return true;
                }
            }
        }
        selected = findStickerAt(x, y);
        invalidate();
        if (selected == null) return false;
        // The touched sticker comes to the top.
        stickers.remove(selected);
        stickers.add(selected);
        mode = DRAG;
        last.set(x, y);
        return true;
    }

    private void onMove(MotionEvent event, float x, float y) {
        if (selected == null) return;
        if (mode == DRAG) {
            selected.getMatrix().postTranslate(x - last.x, y - last.y);
            last.set(x, y);
        } else if (mode == ZOOM_HANDLE) {
            float[] c = selected.getCenter();
            float before = (float) Math.hypot(last.x - c[0], last.y - c[1]);
            float after = (float) Math.hypot(x - c[0], y - c[1]);
            scaleAndRotate(after / Math.max(1f, before), angle(c[0], c[1], x, y) - angle(c[0], c[1], last.x, last.y));
            last.set(x, y);
        } else if (mode == PINCH && event.getPointerCount() >= 2) {
            float d = distance(event);
            float a = angle(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
            scaleAndRotate(d / Math.max(1f, lastDistance), a - lastAngle);
            lastDistance = d;
            lastAngle = a;
        }
        invalidate();
    }

    /**
     * Scales about the sticker's centre within limits: its longer side stays at least twice the
     * handle radius and at most SCALE_MAX_TO_SCREEN of the view's shorter side.
     */
    void scaleAndRotate(float factor, float degrees) {
        float[] c = selected.getCenter();
        float[] k = selected.getCorners();
        float side = (float) Math.max(Math.hypot(k[2] - k[0], k[3] - k[1]), Math.hypot(k[6] - k[0], k[7] - k[1]));
        float max = Param.SCALE_MAX_TO_SCREEN * Math.min(getWidth(), getHeight());
        float min = Param.SCALE_MIN_TO_HANDLE_2_RADIUS * handleRadius;
        float target = side * factor;
        if (max > 0 && target > max) factor = max / side;
        if (target < min) factor = min / side;
        selected.getMatrix().postScale(factor, factor, c[0], c[1]);
        selected.getMatrix().postRotate(degrees, c[0], c[1]);
    }

    private static float distance(MotionEvent e) {
        return (float) Math.hypot(e.getX(0) - e.getX(1), e.getY(0) - e.getY(1));
    }

    private static float angle(float x0, float y0, float x1, float y1) {
        return (float) Math.toDegrees(Math.atan2(y1 - y0, x1 - x0));
    }

    private void place(StickerSpec spec) {
        int w = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
        int h = getHeight() > 0 ? getHeight() : getResources().getDisplayMetrics().heightPixels;
        float scale = (float) w / Param.SIZE_TO_SCREEN / Math.max(spec.getWidth(), spec.getHeight());
        spec.getMatrix().setScale(scale, scale);
        spec.getMatrix().postTranslate((w - spec.getWidth() * scale) / 2f, (h - spec.getHeight() * scale) / 2f);
    }

    private Drawable deleteIcon() {
        if (deleteIcon == null) deleteIcon = getDrawable(R.drawable.sticker_ic_delete);
        return deleteIcon;
    }

    private Drawable zoomIcon() {
        if (zoomIcon == null) zoomIcon = getDrawable(R.drawable.sticker_ic_zoom);
        return zoomIcon;
    }

    public StickerSpec getSelected() {
        return selected;
    }
}
