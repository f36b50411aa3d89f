/*
 * Holds the editing state of one picture: its bitmaps, frame style, background, gradient,
 * matteShader, colours, filters and the layout rects the frame is drawn in. Each rect exists
 * twice, a normal one and a square copy. Which of the pair the getters return depends on whether
 * the frame reports isType67, and updateRects, called from onFrameChanged, keeps the pair in step.
 * The two constructors build an item from another one, either sharing its frame, background,
 * gradient, matteShader and filters or duplicating them. release frees what the item holds.
 */
package com.privetra.fui.editor.main;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.privetra.common.graphics.Colors;
import com.privetra.common.image.BitmapUtils;
import com.privetra.common.image.ColorUtils;
import com.privetra.common.palette.Swatch;
import com.privetra.common.tool.ImageUtils;
import com.privetra.common.util.DisplayUtil;
import com.privetra.common.util.ViewUtil;
import com.privetra.fui.FuiApplication;
import com.privetra.fui.R;
import com.privetra.fui.bz.bundle.util.EditableTransitionDrawable;
import com.privetra.fui.bz.bundle.util.ShaderBundle;
import com.privetra.fui.bz.pickers.item.GradientItem;
import com.privetra.fui.border.main.frame.FrameFactory;
import com.privetra.fui.border.main.frame.FrameStyle;
import com.privetra.fui.utils.UiHelper;
import com.privetra.fui.utils.prefs.AppPreferences;
import com.privetra.saving.Indexes;
import com.privetra.saving.Saving;

import java.util.ArrayList;
import java.util.List;

public class ImageItem {

    public final int id;
    public Uri uri;

    /**
     * Square counterparts of the rects below, returned instead of them in square mode. updateRects
     * replaces these objects rather than filling them in place, so a Rect obtained earlier from a
     * getter no longer follows them.
     */
    private Rect frameRectSquare = new Rect();
    private Rect matteRectSquare = new Rect();
    private Rect borderRectSquare = new Rect();
    private Rect topRectSquare = new Rect();
    private Rect bottomRectSquare = new Rect();
    private Rect frameRect = new Rect();
    private Rect matteRect = new Rect();
    /**
     * frame must stay non-null, because isSquareMode, isCardStyle and computeMatteWidth call it
     * without a null check.
     */
    protected FrameStyle frame = FrameFactory.createByType(34);
    EditableTransitionDrawable background;
    Drawable blurDrawable;
    GradientItem gradient;
    Bitmap originalBitmap;
    protected Bitmap mainBitmap;
    /**
     * Cached circle crop of originalBitmap, built on demand by getCircleBitmap.
     */
    private Bitmap scaledBitmap;

    ShaderBundle matteShader;
    int frameWidth;
    int bgColor = Color.GRAY;
    int photoPaint = Color.GRAY;
    int paletteIndex = Colors.lightBlue;
    int selectionIndex = -1;
    int innerHeight;
    protected int frameHeight;
    private Rect borderRect = new Rect();
    private Rect topRect = new Rect();
    private Rect bottomRect = new Rect();
    private Rect savedRect = new Rect();
    /**
     * Width-to-height ratio that fitRect aims for in the normal layout; getWHFactor reports 1 in
     * square mode instead.
     */
    private float scaleFactor = 1f;
    /**
     * These three defaults read preferences and resources through FuiApplication.getInstance()
     * when the item is constructed, so an item can only be made once the application instance
     * exists.
     */
    boolean hasMatte = AppPreferences.isHighlightPhoto(FuiApplication.getInstance());
    boolean shaderBackground = AppPreferences.isShaderBackground(FuiApplication.getInstance());
    int matteWidth = Math.round(FuiApplication.getInstance().getResources().getDimension(R.dimen.main_view_matte_default_width_dp));
    /**
     * Both paddings stay at 150 until loadDimens reads them from the dimension resource.
     */
    int paddingX = 150;
    int paddingY = 150;
    int offset = 0;
    Matrix photoMatrix = new Matrix();
    Indexes indexes = new Indexes();
    List<Double> filters = new ArrayList<>();
    int frameColor = -1;
    int matteColor = Color.WHITE;
    int borderWidth;
    int subFrame;
    private final Rect sceneRect = new Rect();

    /**
     * Base filters are copied from after. Frame, background, gradient, matteShader and the filters list are the
     * same objects as after's, so a change through one item shows in the other. A null after keeps
     * the defaults.
     */
    ImageItem(int index, ImageItem after) {
        this.id = index;
        copyBase(after);
        copyShared(after);
        if (after != null) {
            this.offset = after.offset;
        }
    }

    void attachListener(Swatch swatch) {
    }

    public ImageItem setImageUri(Uri uri) {
        this.uri = uri;
        return this;
    }

    void loadDimens(Context context) {
        frameWidth = Math.round(context.getResources().getDimension(R.dimen.main_view_frame_default_width_dp));
        paddingX = Math.round(context.getResources().getDimension(R.dimen.main_view_default_padding_dp));
        // Starts from the same dimension as paddingX.
        paddingY = DisplayUtil.dpToPx(0)
                + Math.round(context.getResources().getDimension(R.dimen.main_view_default_padding_dp));
    }

    void refreshMatteWidth() {
        matteWidth = computeMatteWidth();
    }

    void updateSizes() {
        // Uses integer maths. A frameWidth of 64 gives innerHeight 40 and frameHeight (int)(40 ×
        // 2.7) = 108. A frameWidth of 0 gives innerHeight 0 and a fixed 5 dp frameHeight.
        innerHeight = frameWidth * 40/ 64;
        if (frameWidth != 0) {
            frameHeight = (int) (innerHeight * 2.7d);
        } else {
            frameHeight = DisplayUtil.dpToPx(5);
        }
    }

    /**
     * Base filters are copied, then the shared objects are duplicated, so each item can be released
     * on its own. offset is not carried over.
     */
    ImageItem(ImageItem to, int index) {
        this.id = index;
        copyBase(to);
        copyDeep(to);
    }

    private void copyShared(ImageItem to) {
        if (to == null) {
            return;
        }
        // Assigned by reference, so both items point at the same objects. Releasing one item's
        // frame, background or matteShader therefore affects the other item too.
        this.frame = to.frame;
        this.background = to.background;
        this.gradient = to.gradient;
        this.matteShader = to.matteShader;
        this.filters = to.filters;
    }

    private void copyDeep(ImageItem to) {
        if (to == null) {
            return;
        }
        frame = FrameFactory.fromFrame(to.frame);
        matteWidth = to.matteWidth;
        // Each of these objects is rebuilt so that this item owns its own copy. When the source
        // has no background or gradient, this item keeps its default for that field.
        if (to.background != null) {
            background = new EditableTransitionDrawable(to.background);
        }
        if (to.gradient != null) {
            gradient = new GradientItem(to.gradient);
        }
        ShaderBundle matteBundle = to.matteShader;
        // A matteShader is duplicated only when it has a tile mode. Otherwise this item keeps no matteShader.
        if (matteBundle != null && matteBundle.getTileMode() != null) {
            matteShader = new ShaderBundle(BitmapUtils.copyBitmap(matteBundle.getBitmap()),
                    matteBundle.getTileMode(), matteBundle.getIndex(), matteBundle.getText(), matteBundle.getSampleSize());
        }
        filters = new ArrayList<>(to.filters);
    }

    /**
     * Copies colours, matte settings, heights and the saved rect's values. frameWidth, the
     * paddings, borderWidth, subFrame, uri, the bitmaps and photoMatrix keep this item's own
     * values.
     */
    private void copyBase(ImageItem to) {
        if (to == null) {
            return;
        }
        shaderBackground = to.shaderBackground;
        hasMatte = to.hasMatte;
        frameHeight = to.frameHeight;
        bgColor = to.bgColor;
        photoPaint = to.photoPaint;
        paletteIndex = to.paletteIndex;
        selectionIndex = to.selectionIndex;
        innerHeight = to.innerHeight;
        // The coordinates are copied into this item's own Rect, so the two items never share
        // savedRect.
        savedRect.set(to.savedRect);
        matteWidth = to.matteWidth;
        frameColor = to.frameColor;
        matteColor = to.matteColor;
    }

    /**
     * Same test as isCardStyle, but returns false when frame is null.
     */
    boolean isFrameVisible() {
        if (frame == null) {
            return false;
        }
        return frame.isSpecialType();
    }

    ImageItem releaseLoaders() {
        releaseDrawable();
        releaseBackground();
        gradient = null;
        return this;
    }

    ImageItem releaseBackground() {
        if (background == null) {
            return this;
        }
        // The background is re-enabled before its transition layers are recycled. Clearing the
        // field makes isSuitScene false afterwards.
        background.setEnabled(true);
        ImageUtils.recycleTransitionLayers(background);
        background = null;
        return this;
    }

    ImageItem releaseDrawable() {
        ImageUtils.recycleDrawable(blurDrawable);
        blurDrawable = null;
        return this;
    }

    void releaseMatte() {
        if (matteShader != null) {
            matteShader.release();
        }
        matteShader = null;
    }

    public boolean isSuitScene() {
        // Loading means a background exists and is still disabled.
        return background != null && !background.isEnabled();
    }

    private void releaseFrame() {
        if (frame != null) {
            frame.release();
        }
    }

    /**
     * Frees the bitmaps, frame, loaders and matteShader. The item holds no image data afterwards.
     */
    public void release() {
        ImageUtils.recycleBitmapArray(mainBitmap);
        ImageUtils.recycleBitmapArray(originalBitmap);
        ImageUtils.recycleBitmapArray(scaledBitmap);
        releaseFrame();
        releaseLoaders();
        releaseMatte();
    }

    void setColor(int color) {
        this.bgColor = color;
        // photoPaint is derived from the new background colour through
        // ColorUtils.adjustHsvReversed with factor 0.8.
        this.photoPaint = ColorUtils.adjustHsvReversed(color, 0.8f);
    }

    int computeMatteWidth() {
        // frame must be non-null here. Mirrored frames get a zero matteShader width.
        if (frame.isMirrored()) {
            return 0;
        }
        return Math.round(DisplayUtil.getDimen(R.dimen.main_view_matte_default_width_dp));
    }

    public Rect getFrameRect() {
        return selectFrameRect();
    }

    public Rect selectFrameRect() {
        if (isSquareMode()) {
            return frameRectSquare;
        } else {
            return frameRect;
        }
    }

    public Rect getMatteRect() {
        if (isSquareMode()) {
            return matteRectSquare;
        } else {
            return matteRect;
        }
    }

    public Rect getBorderRect() {
        if (isSquareMode()) {
            return borderRectSquare;
        } else {
            return borderRect;
        }
    }

    public Rect getTopRect() {
        if (isSquareMode()) {
            return topRectSquare;
        } else {
            return topRect;
        }
    }

    public Rect getBottomRect() {
        return selectBottomRect();
    }

    public Rect selectBottomRect() {
        if (isSquareMode()) {
            return bottomRectSquare;
        } else {
            return bottomRect;
        }
    }

    public Rect getSavedRect() {
        return savedRect;
    }

    void setBitmap(Bitmap bitmap) {
        // A new, different bitmap drops the cached circle crop of the old picture. Passing null or
        // the same bitmap keeps the cache.
        if (bitmap != null && bitmap != originalBitmap) {
            ImageUtils.recycleBitmapArray(scaledBitmap);
        }
        this.originalBitmap = bitmap;
    }

    public Bitmap getBitmap() {
        // In square mode the circle crop is returned, except while a suit scene is still loading;
        // then the uncropped original is returned.
        if (isSquareMode() && !isSuitScene()) {
            return getCircleBitmap();
        }
        return originalBitmap;
    }

    private Bitmap getCircleBitmap() {
        // The crop is rebuilt only when ImageUtils.isValidBitmap rejects the cached one; otherwise
        // the earlier crop is returned.
        if (!ImageUtils.isValidBitmap(scaledBitmap)) {
            scaledBitmap = BitmapUtils.circleCrop(originalBitmap, false);
        }
        return scaledBitmap;
    }

    public float getWHFactor() {
        if (isSquareMode()) {
            return 1f;
        } else {
            return scaleFactor;
        }
    }

    public void setWHFactor(float scale) {
        this.scaleFactor = scale;
    }

    private boolean isSquareMode() {
        return frame.isType67();
    }

    void updateRects() {
        // In square mode each square rect is derived from its normal rect as the largest centred
        // square.
        if (isSquareMode()) {
            frameRectSquare = toSquare(frameRect);
            matteRectSquare = toSquare(matteRect);
            borderRectSquare = toSquare(borderRect);
            topRectSquare = toSquare(topRect);
            bottomRectSquare = toSquare(bottomRect);
        } else {
            // Otherwise each normal rect is rebuilt from its square copy at the scaleFactor ratio,
            // unless ViewUtil.isOnScreen accepts the normal rect as it is.
            frameRect.set(fitRect(frameRectSquare, frameRect));
            matteRect.set(fitRect(matteRectSquare, matteRect));
            borderRect.set(fitRect(borderRectSquare, borderRect));
            topRect.set(fitRect(topRectSquare, topRect));
            bottomRect.set(fitRect(bottomRectSquare, bottomRect));

            ViewUtil.isEmptyRect(frameRectSquare);
            ViewUtil.isEmptyRect(matteRectSquare);
            ViewUtil.isEmptyRect(borderRectSquare);
            ViewUtil.isEmptyRect(topRectSquare);
            ViewUtil.isEmptyRect(bottomRectSquare);
        }
    }


    private Rect fitRect(Rect src, Rect dst) {
        if (ViewUtil.isOnScreen(dst)) {
            return dst;
        }
        Rect r = new Rect(src);
        // Comparing height/width with 1/scaleFactor decides which side to trim. For a 1000×1000
        // src with scaleFactor 2, the test 1 < 0.5 fails, so the height becomes 1000/2 = 500, with
        // 250 taken off top and bottom. With scaleFactor 0.5, the test 1 < 2 holds, so the width
        // becomes 1000 × 0.5 = 500, with 250 taken off each side.
        if (((float) src.height() / src.width()) < (1 / scaleFactor)) {
            float farScaled = src.height() * scaleFactor;
            float inset = (src.width() - farScaled) / 2f;
            r.inset((int) inset, 0);
        } else {
            float farScaled = src.width() / scaleFactor;
            float inset = (src.height() - farScaled) / 2f;
            r.inset(0, (int) inset);
        }
        return r;
    }

    private static Rect toSquare(Rect rect) {
        if (rect == null) {
            return null;
        }
        Rect r = new Rect(rect);
        // For a 400×300 rect, side is 300 and the insets are 50 and 0, giving a centred 300×300
        // square. A null rect gives null.
        int side = Math.min(rect.width(), rect.height());
        int offsetHor = (rect.width() - side) / 2;
        int offsetVer = (rect.height() - side) / 2;
        r.inset(offsetHor, offsetVer);
        return r;
    }

    // The layout rects, from the outside in: frame (outer), inner frame, matte, photo; the content
    // rect is the photo's rect under the name the fitting code uses, the view rect the whole view.
    public Rect frameRect() {
        return selectFrameRect();
    }

    public Rect outerRect() {
        return selectFrameRect();
    }

    public Rect innerFrameRect() {
        return getBorderRect();
    }

    public Rect matteRect() {
        return getMatteRect();
    }

    public Rect photoRect() {
        return getTopRect();
    }

    public Rect contentRect() {
        return getTopRect();
    }

    // The rect updateViewRect keeps; an item made for another picture copies it (copyBase).
    public Rect viewRect() {
        return savedRect;
    }

    public Rect sceneRect() {
        return sceneRect;
    }

    /**
     * Calls frame without a null check, unlike isFrameVisible.
     */
    public boolean isCardStyle() {
        return frame.isSpecialType();
    }

    /** Back to no background picker: the suit-scene drawable and the gradient go. */
    public ImageItem resetBackground() {
        return releaseLoaders();
    }

    public void clearBlur() {
        releaseDrawable();
    }

    public void clearZoom() {
        photoMatrix.reset();
    }

    /**
     * Clears offset, borderWidth and savedRect; colours, frame and filters are left as they are.
     */
    public void reset() {
        offset = 0;
        borderWidth = 0;
        savedRect.setEmpty();
    }

    public void resetMatte() {
        matteColor = Color.WHITE;
    }

    public void clearMatteTexture() {
        releaseMatte();
    }

    public int defaultMatteWidth() {
        return computeMatteWidth();
    }

    public void onFrameChanged() {
        // Recomputes everything that depends on the frame or on frameWidth: matteWidth from the
        // mirrored check, the heights from frameWidth, and the rect pairs from isType67.
        refreshMatteWidth();
        updateSizes();
        updateRects();
    }

    public void setMatteColor(int matteColor) {
        this.matteColor = matteColor;
    }

    /** The colours, sub-frame and filters an image of the batch was last saved with. */
    public void applyConfig(Saving config) {
        // A null config changes nothing, and each null section of the Saving leaves its matching
        // fields unchanged.
        if (config == null) {
            return;
        }
        if (config.savingBackground != null) {
            setColor(config.savingBackground.color);
        }
        if (config.savingFrame != null) {
            frameColor = config.savingFrame.color;
            subFrame = config.savingFrame.subType;
        }
        if (config.savingMatte != null) {
            matteColor = config.savingMatte.color;
        }
        if (config.filters != null) {
            // The filters become a fresh list, so an item that shared its filters with another
            // through the first constructor stops sharing them here.
            filters = new ArrayList<>(config.filters);
        }
    }
}
