/*
 * Draws and edits one photo page: the current ImageItem from getParam is painted with its
 * background, frame, matte, photo, stickers, signatures and branding, and touches drag or pinch
 * the photo and frame rects. Saved configurations, templates and picker selections all write into
 * the item's fields and indexes, then call the layout helpers, which rebuild the rect chain outer,
 * inner frame, matte and content. pendingSize and originalSize carry a saved photo rect from
 * applySavingFields into the next applyLayout, which prefers it over fitting. Touch handling moves
 * through beginTouchMode, drag or pinch on ACTION_MOVE, and endTouchMode after a fade, sharing
 * touchMode, activeView and pinchScale. Exports draw each item through drawPage into offscreen
 * bitmaps, add stickers and signatures, and crop to a rect chosen per frame kind.
 */
package com.privetra.fui.editor.main;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Pair;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;

import com.privetra.blur.blurview.util.BlurHelper;
import com.privetra.common.widget2.AnimatorEndListener;
import com.privetra.common.graphics.ScaledSizes;
import com.privetra.common.graphics.Size;
import com.privetra.common.image.BitmapUtils;
import com.privetra.common.image.ColorFilters;
import com.privetra.common.image.ColorUtils;
import com.privetra.common.image.GeometryUtils;
import com.privetra.common.image.ViewCapture;
import com.privetra.common.palette.PaletteUtils;
import com.privetra.common.palette.Swatch;
import com.privetra.common.tool.ImageUtils;
import com.privetra.common.util.AppUtils;
import com.privetra.common.util.DisplayUtil;
import com.privetra.common.util.ViewUtil;
import com.privetra.common.util.toast.ToastUtils;
import com.privetra.common.widget.cardview.CardView;
import com.privetra.fui.FuiApplication;
import com.privetra.fui.R;
import com.privetra.fui.bz.bundle.main.BundleData;
import com.privetra.fui.bz.bundle.main.ImageBundle;
import com.privetra.fui.bz.bundle.main.IndexedBitmap;
import com.privetra.fui.bz.bundle.main.ShapeBundle;
import com.privetra.fui.bz.bundle.main.UriBundle;
import com.privetra.fui.bz.bundle.util.EditableTransitionDrawable;
import com.privetra.fui.bz.bundle.util.LabeledDrawableItem;
import com.privetra.fui.bz.bundle.util.ShaderBundle;
import com.privetra.fui.bz.bundle.util.ValidBitmapDrawable;
import com.privetra.fui.bz.contract.EditorView;
import com.privetra.fui.bz.main.batch.BatchPreviewView;
import com.privetra.fui.bz.main.border.BitFlags;
import com.privetra.fui.bz.main.border.CropGeometry;
import com.privetra.fui.bz.main.border.FrameRenderer;
import com.privetra.fui.bz.main.border.FrameShadowRenderer;
import com.privetra.fui.editor.main.bottom.BottomPanel;
import com.privetra.fui.biz.main.bottom.template.color.TemplateColors;
import com.privetra.fui.business.main.bottom.template.color.entity.TMColor;
import com.privetra.fui.bz.main.bottom.template.entity.Template;
import com.privetra.fui.border.main.frame.FrameFactory;
import com.privetra.fui.border.main.frame.FrameStyle;
import com.privetra.fui.main.hint.FrameBatchHelper;
import com.privetra.fui.main.hint.ReClickHints;
import com.privetra.fui.bz.main.history.HistoryManager;
import com.privetra.fui.bz.main.history.action.RectAction;
import com.privetra.fui.bz.main.history.action.SignatureAction;
import com.privetra.fui.bz.main.history.action.StickerAction;
import com.privetra.fui.bz.pickers.imagepicker.model.SelectedImage;
import com.privetra.fui.bz.pickers.item.ColorItem;
import com.privetra.fui.bz.pickers.item.GradientItem;
import com.privetra.fui.bz.pickers.item.IndexedItem;
import com.privetra.fui.bz.pickers.item.ParsedColorItem;
import com.privetra.fui.bz.pickers.item.PickerItemBase;
import com.privetra.fui.bz.pickers.item.RatioItemGroup;
import com.privetra.fui.bz.pickers.item.ShaderItem;
import com.privetra.fui.bz.pickers.item.SpecialSceneItem;
import com.privetra.fui.biz.process.FilterPresenter;
import com.privetra.fui.biz.process.FilterRenderer;
import com.privetra.fui.signature.SignatureManager;
import com.privetra.fui.bz.social.SocialDimens;
import com.privetra.fui.data.MaterialRepository;
import com.privetra.fui.net.dialog.DialogUtil;
import com.privetra.fui.net.entity.product.MultiColorHelper;
import com.privetra.fui.net.entity.product.ProductManager;
import com.privetra.fui.utils.UiHelper;
import com.privetra.fui.utils.blur.BlurDialog;
import com.privetra.fui.utils.prefs.AppPreferences;
import com.privetra.saving.Indexes;
import com.privetra.saving.IntString;
import com.privetra.saving.Param;
import com.privetra.saving.Saving;
import com.privetra.saving.SavingFrame;
import com.privetra.saving.SavingSignature;
import com.privetra.saving.SavingSignatureX;
import com.privetra.saving.SavingSize;
import com.privetra.saving.SavingStampX;
import com.privetra.saving.SavingSticker;
import com.privetra.track.ButtonType;
import com.privetra.track.analytics.EventTracker;
import com.privetra.w.mesh.BitmapMeshEffect;
import com.privetra.w_sticker.StickerView;
import com.privetra.w_sticker.model.StickerSpec;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Serves as its own click listener and as the ImageLoadTask callback; applyFrameBitmap passes this
 * view as the callback, so onResult runs right after each frame is applied.
 */
public class MainView extends PageCurlView implements View.OnClickListener, ImageLoadTask.ResultCallback {
    // Image color background.
    private final int mainBgColor = UiHelper.getColor(R.color.main_view_bg);

    /**
     * 1 is the resting mode: endTouchMode and page-photo touches reset to it. Other values
     * come from hit tests and pick the drag or pinch behavior (64 photo pinch, 32768 frame pinch).
     */
    private int touchMode = 1;
    /**
     * Non-null while a touch mode is engaged: set in beginTouchMode and cleared in
     * endTouchMode. Moves drag or pinch only while it is set.
     */
    private MainView activeView;
    // The delayed end of the hint, taken back when a new touch mode begins before it runs.
    private final Runnable finishHintTask = this::finishHint;
    /**
     * Guards beginTouchMode so one fade-in animator is created per engaged mode; endTouchMode
     * clears it when the mode ends.
     */
    private boolean isAnimating;
    /**
     * Point of the last ACTION_DOWN. resetTouchState sets both to 0, and onClick ignores clicks
     * while both are under 1, so a long move, a drag step or a pinch cancels the click.
     */
    private float downX, downY;
    /**
     * 7 dp tolerance handed to the hit test; ACTION_MOVE compares the same 7 dp on its own to
     * cancel the click.
     */
    private final int touchSlop = DisplayUtil.dpToPx(7);

    /**
     * Signature overlays; they get first pick of every touch event, are moved with stickers on
     * relayout, and are drawn into exports by item id.
     */
    private final SignatureManager signatures = new SignatureManager();

    /**
     * Paid-selection flags; hasPaidItems drives the branding drawn in drawPage, the badge tap test
     * and resetTouch.
     */
    private final BitFlags stickerState = new BitFlags();

    /**
     * -1 means off; cycleShapeMode steps -1, 12, 4, 1, 17 and back to -1. Any other value than -1
     * makes computeExportRect keep the whole view, and the value is stored in every Saving.
     */
    private int shapeMode = -1;

    /**
     * Created on the first applyImageBundle and reused afterwards; its anchor is refreshed on
     * configuration change and in beginAladdinTransition.
     */
    private BitmapMeshEffect aladdinEffect;
    /**
     * Passed to FrameRenderer.drawOrnamentRow on each draw; onClick tests taps against it to show
     * the palette toast.
     */
    private Rect paletteRect = new Rect();

    /**
     * Set by the asynchronous palette callback started when a photo is applied; null until it
     * responds.
     */
    private List<Integer> paletteColors;

    // For history manager.
    private Rect lastPhotoRect = new Rect();

    // Records last touch point.
    private float lastX, lastY;

    // Distance between the two pointers of the last pinch.
    private float pinchScale;

    /**
     * Supplies the card view, sticker view, panel and show-area sizes and mode queries; getSticker
     * and many helpers go through it.
     */
    private EditorView host;

    /**
     * Set once loadSaving gets a non-null Saving; applySwatchIfAllowed then refuses to recolor the
     * item from the photo palette.
     */
    private boolean hasLoadedSaving;

    /**
     * Holds AppPreferences.isRestoreWithLastSavingConfig. When true, a missing saving falls back
     * to BottomPanel's last saving; when false, newly shown items take host.getItemConfig instead.
     */
    private final boolean isTablet = AppPreferences.isRestoreWithLastSavingConfig(getContext());

    /**
     * Shape of the last accepted photo bundle; index 1 or 2 is tested as an ellipse and 3 as a
     * point path in isTouchInPhoto, and the index is saved as the bitmap shape.
     */
    private ShapeBundle shapeInfo;

    /**
     * pendingSize is a saved photo rect not yet applied; while it is non-empty, applyLayout places
     * rects from it instead of fitting. originalSize is a separate copy so beginAladdinTransition
     * can restore pendingSize after clearPendingSize.
     */
    private SavingSize pendingSize, originalSize;

    /**
     * Fed every touch event that signatures don't consume; its isActive gates pinch handling on
     * ACTION_MOVE.
     */
    private MultiTouchTracker touchHelper;

    public MainView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * host is set only for a MainActivity context, yet many methods dereference it unchecked.
     * FrameRenderer.loadResources() runs for every instance.
     */
    public MainView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setAnimating(false);
        if (context instanceof MainActivity) {
            this.host = (EditorView) context;
        }

        setOnClickListener(this);
        setLongClickable(true);

        setOnClickListener(this);

        touchHelper = new MultiTouchTracker();
        // Loads FrameRenderer's shared resources; onDetachedFromWindow recycles the logo and drops
        // the shader cache in return.
        FrameRenderer.loadResources();
    }

    /**
     * Hands HistoryManager.replaceAction a RectAction of the current item; a finished drag uses
     * pushAction instead.
     */
    public void replaceRectSnapshot() {
        HistoryManager.getInstance().replaceAction(new RectAction(getParam()));
    }

    /**
     * Records frame type, background, matte and frame color in that order. Everything after
     * recordFrame reads item.indexes directly, so indexes must be set before this runs.
     */
    public void recordSelections() {
        ImageItem par = getParam();
        recordFrame(par);
        recordBackground(par);
        recordMatte(par);
        recordFrameColor(par);
    }

    // Load pre-stored configurations when opening the app.
    public void loadSaving(Saving saving) {
        ImageItem par = getParam();
        // A non-null saving is applied as given and marks hasLoadedSaving, which later stops
        // palette colors from replacing the restored ones.
        if (saving != null) {
            hasLoadedSaving = true;

            par.subFrame = saving.savingFrame == null ? 0 : saving.savingFrame.subType;

            applySavingTo(par, saving);
        } else {
            // With no saving and isTablet false, only the type-34 frame is set; with isTablet
            // true, applySavingTo looks up the last saving from BottomPanel.
            if (!isTablet) {
                par.frame = FrameFactory.createByType(34);
                return;
            }

            applySavingTo(par, (Saving) null);
        }
    }

    /**
     * Falls back to BottomPanel.loadSaving when saving is null. If that is null too, or any step
     * of applySavingFields throws, the item gets the type-34 frame; fields already written before
     * the exception keep their new values.
     */
    private void applySavingTo(ImageItem par, Saving saving) {
        try {
            if (saving == null) {
                // Check last saving.
                saving = BottomPanel.loadSaving(getContext());
            }
            if (saving == null) {
                par.frame = FrameFactory.createByType(34);
                return;
            }
            applySavingFields(par, saving);
        } catch (Exception e) {
            // Just leave the frame default.
            par.frame = FrameFactory.createByType(34);
        }
    }

    /**
     * Rebuilds frame, frame color, sub frame and a fresh Indexes, then the matte, then the
     * background, and last stages the saved size. Background and matte indexes start at -1 and
     * rise only when a matching item is found. Names that can't be resolved set isReset, which
     * shows one toast after both sections. Requires host for the frame-type index.
     */
    private void applySavingFields(ImageItem item, Saving saving) {
        // Lets DialogUtil update stickerState from the saving before any field is applied.
        DialogUtil.updatePayState(saving, stickerState);

        // Frame modes first.
        item.frame = FrameFactory.fromSavingFrame(saving.savingFrame);

        // -1 frame color and sub frame 0 when the saving has no frame entry.
        item.frameColor = saving.savingFrame == null ? -1 : saving.savingFrame.color;

        item.subFrame = saving.savingFrame == null ? 0 : saving.savingFrame.subType;

        // A new Indexes replaces the old one, so positions from earlier picks are dropped.
        item.indexes = new Indexes();

        // Then update the indices.
        item.indexes.setFrameColorIndex(MaterialRepository.getInstance().indexOfColorCode(item.frameColor));
        item.indexes.setFrameTypeIndex(host.getLayerIndex(item.frame.getType()));
        item.indexes.setBackgroundColorIndex(-1);
        item.indexes.setMatteColorIndex(-1);

        boolean isReset = false;

        // Matte branch: an empty name means a plain color, "NoMatte" sets the width to 0, and any
        // other name is looked up as a shader texture.
        if (saving.savingMatte != null) {
            if (TextUtils.isEmpty(saving.savingMatte.name)) {
                item.clearMatteTexture();

                applyMatteColor(item, saving.savingMatte.color);

                item.indexes.setMatteColorIndex(MaterialRepository.getInstance().indexOfMorandiCode(saving.savingMatte.color));

                // Card-style items draw their matte in the host's CardView, so the color goes
                // there too.
                if (item.isCardStyle()) {
                    host.getCardView().setMatte(item.matteColor, saving.savingMatte.color, null);
                }
            } else if ("NoMatte".equals(saving.savingMatte.name)) {
                item.matteWidth = 0;
            } else {
                IndexedItem indexed = MaterialRepository.findItemByKey(saving.savingMatte.name);
                if (indexed != null) {
                    if (indexed.item instanceof ShaderItem) {
                        // Texture indexes follow the Morandi colors in the matte list: with 20
                        // colors and texture index 3, the stored matte index is 23.
                        item.indexes.setMatteColorIndex(MaterialRepository.getInstance().getMorandiCount() + indexed.index);
                        applyShaderTexture(item, (ShaderItem) indexed.item);
                    }
                } else {
                    // An unknown texture name leaves the matte as it was and only flags the toast.
                    isReset = true;
                }
            }
        }

        if (saving.savingBackground != null) {
            if (!TextUtils.isEmpty(saving.savingBackground.name)) {
                // Multi-color names resolve to gradients, whose index follows the plain colors.
                if (MultiColorHelper.isMultiColor(saving.savingBackground.name)) {
                    IndexedItem indexed = MaterialRepository.getInstance()
                            .findItemByCode(getContext(), saving.savingBackground.name);
                    if (indexed != null) {
                        item.gradient = (GradientItem) indexed.item;
                        item.indexes.setBackgroundColorIndex(MaterialRepository.getInstance().getColorCount() + indexed.index);
                    } else {
                        isReset = true;
                    }

                    // A found gradient gets its saved direction, and blur and background image are
                    // cleared so the gradient is what draws.
                    if (item.gradient != null) {
                        item.gradient.applySavedDirection();
                        item.clearBlur();
                        item.resetBackground();
                    }
                } else {
                    item.gradient = null;

                    String name = saving.savingBackground.name;

                    IndexedItem indexed;

                    // Names containing "suit" are looked up by the id ParsedColorItem parses from
                    // them.
                    if (name != null && name.contains("suit")) {
                        indexed = MaterialRepository.findItemByKey(String.valueOf(ParsedColorItem.parseItemId(name)));
                    } else {
                        indexed = MaterialRepository.findItemByKey(name);
                    }
                    if (indexed != null) {
                        if (indexed.item instanceof ShaderItem) {
                            item.resetBackground();
                            // Shader indexes follow colors and textures: colorCount + textureCount
                            // + index.
                            item.indexes.setBackgroundColorIndex(MaterialRepository.getInstance().getColorCount()
                                    + MaterialRepository.getInstance().getTextureCount() + indexed.index);
                            // Loading mode.
                            applyShaderBackground(item, (ShaderItem) indexed.item, true);
                        } else if (indexed.item instanceof ParsedColorItem) {
                            item.resetBackground();
                            // Picture backgrounds follow colors, textures and products: colorCount
                            // + textureCount + productCount + index.
                            item.indexes.setBackgroundColorIndex(MaterialRepository.getInstance().getColorCount()
                                    + MaterialRepository.getInstance().getTextureCount()
                                    + MaterialRepository.getInstance().getProductCount() + indexed.index);
                            // Loading mode.
                            applyRatioPicker(item, (ParsedColorItem) indexed.item, true);
                            // A ratio group valid for the current aspect places its own rects, so
                            // the saved size is dropped and can't override them.
                            if (applyPickerStyle(item, indexed.item)) {
                                saving.savingSize = null;
                            }
                        }
                    } else {
                        isReset = true;
                    }
                }
            } else {
                // No name means a plain color: gradient, blur and image are cleared and bgColor
                // comes from the saving.
                item.indexes.setBackgroundColorIndex(MaterialRepository.getInstance().indexOfCandyCode(saving.savingBackground.color));
                item.gradient = null;
                item.clearBlur();
                item.resetBackground();

                item.bgColor = saving.savingBackground.color;
            }
        }

        if (isReset) {
            ToastUtils.showToast(R.string.res_lost_hint);
        }

        // An empty saved size leaves pendingSize and originalSize unchanged.
        if (CropGeometry.isSizeEmpty(saving.savingSize)) return;

        // Consumed by applyLayout or refreshCropState on the next layout pass.
        pendingSize = saving.savingSize;

        // Do a clone.
        originalSize = new SavingSize(pendingSize);
    }

    /**
     * Resets the current item to the type-34 frame with default matte and layout, then animates
     * background, matte and frame colors toward the first three colors TemplateColors fills. Frame
     * type index 111 is the same value recordFrame uses when indexes is missing. Paid flags are
     * cleared and pendingSize dropped so the layout refits.
     */
    public void applyTemplateColor(TMColor color) {
        if (color == null) {
            return;
        }

        final ImageItem item = getParam();

        // fillLoopColors writes into this four-slot array; slots 0 to 2 are read below.
        int[] colors = new int[4];

        stickerState.reset();

        item.indexes.setFrameTypeIndex(111);

        item.frame.release();

        item.frame = FrameFactory.createByType(34);

        applyFrameLayout(item, item.frame);

        item.indexes.setBackgroundColorIndex(-1);
        item.indexes.setMatteColorIndex(-1);

        item.indexes.setFrameColorIndex(-1);

        clearPendingSize();

        item.resetMatte();
        item.clearMatteTexture();
        item.reset();
        // Rebuilds rects from the view's current bounds after the reset.
        updateViewRect(item, getLeft(), getTop(), getRight(), getBottom());
        TemplateColors.fillLoopColors(color, colors);
        // Only the frame color updater calls invalidate; the background and matte updaters just
        // set fields.
        FrameRenderer.createColorAnimator(item.bgColor, colors[0])
                .addUpdateListener(animator -> updateBgColorFromAnim(item, animator));
        FrameRenderer.createColorAnimator(item.matteColor, colors[1])
                .addUpdateListener(animator -> updateMatteColorFromAnim(item, animator));
        FrameRenderer.createColorAnimator(item.frameColor, colors[2])
                .addUpdateListener(animator -> updateFrameColorFromAnim(item, animator));
    }

    private static void updateBgColorFromAnim(ImageItem item, ValueAnimator animator) {
        item.bgColor = (int) animator.getAnimatedValue();
    }

    private static void updateMatteColorFromAnim(ImageItem item, ValueAnimator animator) {
        applyMatteColor(item, (int) animator.getAnimatedValue());
    }

    private void updateFrameColorFromAnim(ImageItem item, ValueAnimator animator) {
        item.frameColor = (int) animator.getAnimatedValue();
        invalidate();
    }

    /**
     * Hands the history action to SignatureManager.updatePosition.
     */
    public void applySignatureUpdate(SignatureAction action) {
        signatures.updatePosition(action);
    }

    /**
     * Restores a sticker matrix from history: each tracked sticker whose SavingSticker id equals
     * the action id gets the action matrix, and the sticker view redraws once at the end. Stickers
     * without a SavingSticker param are skipped.
     */
    public void applyStickerUpdate(StickerAction action) {
        if (action == null) return;
        final List<StickerSpec> pieces = getSticker().getStickers();
        if (pieces == null) {
            return;
        }

        for (StickerSpec piece : pieces) {
            if (piece == null) {
                continue;
            }

            if (getSticker().isTracked(piece)) {
                Param param = piece.getParam();
                if (!(param instanceof SavingSticker)) {
                    continue;
                }

                if (AppUtils.equals(action.getId(), ((SavingSticker) param).getId())) {
                    piece.applyState(action.getMatrix());
                }
            }
        }

        getSticker().invalidate();
    }

    /**
     * Writes the rects kept in a RectAction back onto the current item; null is ignored.
     */
    public void applySnapshotEvent(RectAction action) {
        if (action == null) {
            return;
        }

        action.restore(getParam());
        invalidate();
    }

    public void applyTemplate(Template template) {
        applySavingAndRefresh(template);
    }

    /**
     * Applies a template like a saved config, but resets the item first and re-runs frame rules
     * and crop state. Reads saving.savingBackground.name directly, so the template must have a
     * background entry. A plain ParsedColorItem background, not a ratio group, re-places the photo
     * by its alpha and center; then the frame bitmap is applied and pendingSize cleared.
     */
    private void applySavingAndRefresh(Saving saving) {
        ImageItem par = getParam();
        par.reset();
        applySavingFields(par, saving);
        applyFrameRules(par, par.frame);
        refreshParam();
        IndexedItem indexed = MaterialRepository.findItemByKey(saving.savingBackground.name);
        if (indexed != null && isPlainParsedItem(indexed.item)) {
            applyRatioItem((ParsedColorItem) indexed.item);
        }

        applyFrameBitmap(par.frame, par.subFrame, this);

        clearPendingSize();
    }

    /**
     * Reports whether any paid flag is set; changes no state.
     */
    public boolean resetTouch() {
        return stickerState.hasPaidItems();
    }

    /**
     * RatioItemGroup is a ParsedColorItem, so it has to be excluded explicitly.
     */
    private boolean isPlainParsedItem(PickerItemBase item) {
        return (item instanceof ParsedColorItem) && !(item instanceof RatioItemGroup);
    }

    /**
     * Re-anchors the mesh effect and, when pendingSize was cleared, restores it from originalSize
     * so the next layout returns to the saved photo rect.
     */
    public void beginAladdinTransition() {
        if (aladdinEffect != null) {
            aladdinEffect.setAnchor(getAladdinAnimationEndPoint());
        }

        if (pendingSize != null) return;

        pendingSize = new SavingSize(originalSize);
    }

    public void clearPendingSize() {
        pendingSize = null;
    }

    /**
     * CropGeometry places frame, matte and content rects from pendingSize using the host's panel
     * height; when it reports no update, pendingSize is dropped so later layouts fit normally.
     */
    private void refreshCropState(ImageItem item) {
        boolean updated = CropGeometry.computeCropRects(pendingSize,
                item.getWHFactor(), item.frame,
                item.outerRect(), item.innerFrameRect(), item.matteRect(), item.contentRect(),
                host.getPanelHeight(), item.frameWidth, item.borderWidth, item.matteWidth);
        if (!updated) {
            clearPendingSize();
        }
    }

    public void refreshParam() {
        this.refreshCropState(getParam());
    }

    /**
     * Ignores clicks while the host panel is open, before the frame loads, or when downX and downY
     * are both under 1, the state resetTouchState leaves after a drag, pinch or long move.
     * Otherwise the tap is tested against the page and palette, then the down point is cleared.
     */
    @Override
    public void onClick(View view) {
        if (host != null && host.isPanelOpen()) {
            return;
        }
        ImageItem par = getParam();
        if (downX < 1 && downY < 1 || !par.frame.isLoaded()) {
            return;
        }
        isPointInHint(par, downX, downY);
        resetTouchState();
    }

    /**
     * Collects ids of stickers whose param is a SavingSticker and lets DialogUtil update
     * stickerState from them, then redraws.
     */
    public void saveStickerIds() {
        final List<StickerSpec> stickers = getSticker().getStickers();
        final List<String> ids = new ArrayList<>();
        for (StickerSpec piece : stickers) {
            Param param = piece.getParam();
            if (!(param instanceof SavingSticker)) {
                continue;
            }
            ids.add(((SavingSticker) param).getId());
        }

        DialogUtil.updateStickerPayState(stickerState, ids);
        invalidate();
    }

    /**
     * Starts the mesh animation that carries a bitmap into the frame. The target rect is centered
     * and sized by bitmap size divided by sample size for bitmap frames, the frame rect itself for
     * card style, or a copy of the frame rect otherwise. Null bundles, and invalid bitmaps on the
     * last branch, return false without animating.
     */
    public boolean applyImageBundle(ImageBundle imageBundle, BitmapMeshEffect.OnAnimationFinishListener animEndListener) {
        if (imageBundle == null) {
            return false;
        }

        setAnimating(true);

        Bitmap b = imageBundle.getBitmap();
        int currentScale = imageBundle.getSampleSize();
        ImageItem item = getParam();
        Rect destRect;

        if (item.frame.isBitmapFrame()) {
            // A 2000×1500 bitmap at sample size 2 gives a 1000×750 rect centered on the frame
            // rect.
            destRect = computeCenteredRect(item.frameRect(), b.getWidth() / currentScale, b.getHeight() / currentScale);
        } else if (item.isCardStyle()) {
            destRect = item.frameRect();
        } else {
            if (!ImageUtils.isValidBitmap(b)) {
                return false;
            }
            // Need a copy.
            destRect = new Rect(item.frameRect());
        }

        if (aladdinEffect == null) {
            // Built once; later calls only hand it a new bitmap and target rect.
            aladdinEffect = new BitmapMeshEffect(this, currentScale, b, destRect, getAladdinAnimationEndPoint());
        } else {
            aladdinEffect.setBitmap(currentScale, b, destRect);
        }

        return aladdinEffect.animate(false, animEndListener);
    }

    /**
     * End point of the mesh animation: x is the small spacing, y is 0.
     */
    private Point getAladdinAnimationEndPoint() {
        int x = UiHelper.getSmallSpacing();

        host.isPreviewing();

        return new Point(x, 0);
    }

    /**
     * Uses integer halves, so odd sizes lose a pixel: width 101 around center x 200 gives left 150
     * and right 250, 100 wide.
     */
    private Rect computeCenteredRect(Rect src, int targetWidth, int targetHeight) {
        int top = src.centerY() - targetHeight / 2;
        int left = src.centerX() - targetWidth / 2;
        int right = src.centerX() + targetWidth / 2;
        int bottom = src.centerY() + targetHeight / 2;

        return new Rect(left, top, right, bottom);
    }

    /**
     * Hint sits 90 dp under the photo's bottom-left corner, clamped to the view height.
     */
    Point getPhotoScaleHintPosition() {
        ImageItem item = getParam();
        int x = item.photoRect().left;
        int y = item.photoRect().bottom + DisplayUtil.dpToPx(90);
        y = Math.min(y, getHeight());
        return new Point(x, y);
    }

    /**
     * Same rule as the photo hint, measured from the frame rect.
     */
    Point getFrameScaleHintPosition() {
        ImageItem item = getParam();
        int x = item.frameRect().left;
        int y = item.frameRect().bottom + DisplayUtil.dpToPx(90);
        y = Math.min(y, getHeight());
        return new Point(x, y);
    }

    /**
     * 60 dp under the view rect's bottom-left corner, with no clamp.
     */
    Point getLightHintPosition() {
        ImageItem item = getParam();
        int x = item.viewRect().left;
        return new Point(x, item.viewRect().bottom + DisplayUtil.dpToPx(60));
    }

    /**
     * Fixed point 46 dp from the right screen edge and 60 dp from the top.
     */
    Point getSquareBgHintPosition() {
        int x = DisplayUtil.screenWidth - DisplayUtil.dpToPx(46);
        int y = DisplayUtil.dpToPx(60);
        return new Point(x, y);
    }

    /**
     * The returned updater scales the matte rect about its center from the content rect by the
     * animated float and redraws only that area; it does nothing while either rect is null.
     */
    ValueAnimator.AnimatorUpdateListener getHintScaleUpdater() {
        return (animator) -> {
            ImageItem param = getParam();
            if (param.matteRect() == null || param.contentRect() == null) {
                return;
            }
            float value = (float) animator.getAnimatedValue();
            CropGeometry.scaleRectCentered(param.matteRect(), param.contentRect(), value);
            invalidate(param.matteRect());
        };
    }

    /**
     * Reloads item dimensions from the context; applyFrameRules and resetItemLayout call this
     * before adjusting offsets.
     */
    private void initFromContext(ImageItem imageItem) {
        imageItem.loadDimens(getContext());
    }

    public float getPhotoWidthHeightFactor() {
        ImageItem item = getParam();
        return item.getWHFactor();
    }

    /**
     * 0 when no shape bundle has been applied.
     */
    public int getBitmapShape() {
        return shapeInfo == null ? 0 : shapeInfo.index;
    }

    /**
     * Swaps in a new photo while keeping the first one: if no valid originalBitmap exists, the
     * current bitmap is copied into it first. Returns null and changes nothing when no valid copy
     * can be made. The replaced current bitmap is recycled, so callers must not keep using it.
     */
    public IndexedBitmap replacePhotoBitmap(Bitmap bitmap) {
        ImageItem item = getParam();

        // Keep a copy of the current bitmap as the original.
        if (!ImageUtils.isValidBitmap(item.originalBitmap)) {
            item.originalBitmap = BitmapUtils.copyBitmap(item.getBitmap());
        }

        if (!ImageUtils.isValidBitmap(item.originalBitmap)) {
            return null;
        }

        ImageUtils.recycleBitmapArray(new Bitmap[]{item.getBitmap()});

        item.setBitmap(bitmap);

        invalidate();

        return new IndexedBitmap(item.id, bitmap);
    }

    public int getCurrentID() {
        return getParam().id;
    }

    // Raw rect for this item.
    public Rect getPhotoRect() {
        return getParam().photoRect();
    }

    /**
     * Falls back to the current bitmap when no valid first bitmap was kept.
     */
    public Bitmap getOriginImage() {
        Bitmap b = getParam().originalBitmap;
        if (ImageUtils.isValidBitmap(b)) {
            return b;
        }

        return getParam().getBitmap();
    }

    /**
     * Bitmap pixel size, or the photo rect size when there is no bitmap.
     */
    public Size getPhotoSize() {
        ImageItem item = getParam();
        Bitmap bitmap = item.getBitmap();
        if (bitmap == null) {
            return new Size(item.photoRect().width(), item.photoRect().height());
        }
        return new Size(bitmap.getWidth(), bitmap.getHeight());
    }

    public void setPhotoBitmap(Bitmap b) {
        ImageItem item = getParam();

        applyPhotoBitmap(item, b);

        // In batch mode the host gets a fresh editor capture after the photo changes.
        if (this.host != null) {
            if (host.isBatchMode()) {
                captureEditorBitmap(item);
            }
        }
    }

    /**
     * Invalid bitmaps are ignored. The aspect factor comes from the bitmap so later fits keep its
     * ratio, and the frame reapplies its shape when it asks for one with the current shape index,
     * null without shapeInfo.
     */
    private void applyPhotoBitmap(ImageItem item, Bitmap b) {
        if (!ImageUtils.isValidBitmap(b)) {
            return;
        }

        item.setBitmap(b);

        item.setWHFactor(ImageUtils.getBitmapAspectRatio(b));

        if (item.frame != null) {
            if (item.frame.needsShape(shapeInfo == null ? null : shapeInfo.index)) {
                item.frame.applyShape(getContext(), item.getBitmap(), shapeInfo);
            }
        }

        invalidate();
    }

    public void setPhoto(Bitmap b, ShapeBundle shapeInfo) {
        applyPhotoWithBundle(getParam(), b, shapeInfo);
    }

    /**
     * Needs both a valid bitmap and a shape bundle; otherwise nothing changes, shapeInfo included.
     * A ready swatch in the bundle recolors the item directly; without one, a swatch is generated
     * from the photo asynchronously.
     */
    private void applyPhotoWithBundle(ImageItem item, Bitmap b, ShapeBundle shapeInfo) {
        if (!ImageUtils.isValidBitmap(b)) {
            return;
        }
        if (shapeInfo == null) {
            return;
        }

        this.shapeInfo = shapeInfo;

        applyPhotoBitmap(item, b);
        setPaletteColors(b);

        if (ImageUtils.isReady(shapeInfo.source)) {
            applySwatchIfAllowed(item, shapeInfo.source);
        } else {
            PaletteUtils.generate(b, false, (callback) -> applyPaletteSwatch(item, callback));
        }
    }

    /**
     * The generated swatch also sets the app color scheme, even when applySwatchIfAllowed then
     * declines to recolor the item.
     */
    private void applyPaletteSwatch(ImageItem item, Swatch swatch) {
        if (!ImageUtils.isReady(swatch)) {
            return;
        }

        UiHelper.setColorScheme(swatch);

        applySwatchIfAllowed(item, swatch);
    }

    /**
     * Declines when a saving was restored, or when isTablet is set and BottomPanel has a last
     * saving, so restored colors stay. Otherwise background, matte and frame colors come from the
     * swatch and it returns true.
     */
    private boolean applySwatchIfAllowed(ImageItem item, Swatch swatch) {
        Saving saving = BottomPanel.loadSaving(getContext());
        if ((isTablet && saving != null) || hasLoadedSaving) {
            return false;
        }

        applySwatchFields(item, swatch);
        applyMatteColor(item, swatch.getMutedColor());
        item.frameColor = swatch.getDominantColor();
        invalidate();

        return true;
    }

    private void setPaletteColors(Bitmap bitmap) {
        PaletteUtils.generateColors(bitmap, (colors) -> {
            this.updatePaletteColors(colors);
        });
    }

    private void updatePaletteColors(List colors) {
        this.paletteColors = colors;
        invalidate();
    }

    /**
     * The final bgColor is the dominant color passed through ColorUtils.adjustHsv with 0.8.
     */
    private void applySwatchFields(ImageItem item, Swatch swatch) {
        if (!ImageUtils.isReady(swatch)) return;
        item.bgColor = swatch.getPrimaryColor();
        item.bgColor = ColorUtils.adjustHsv(swatch.getDominantColor(), 0.8f);
    }

    /**
     * Re-anchors the mesh effect and adds a one-shot layout listener; after the next layout it
     * refreshes the card view only if width or height changed. The listener removes itself on its
     * first call so they don't pile up across changes.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (aladdinEffect != null) {
            aladdinEffect.setAnchor(getAladdinAnimationEndPoint());
        }

        addOnLayoutChangeListener(new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                removeOnLayoutChangeListener(this);

                if ((right - left != oldRight - oldLeft)
                        || (bottom - top != oldBottom - oldTop)) {
                    refreshCardView(getParam());
                }
            }
        });
    }

    // Relayout with previous bounds.
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // On changed bounds the item is laid out again and the shift of the photo center is
        // applied to stickers and signatures so they stay on the photo: center (300,400) moving to
        // (320,380) moves overlays by (20,-20).
        if (changed) {
            ImageItem item = getParam();

            final int photoCenterY = item.photoRect().centerY();
            final int photoCenterX = item.photoRect().centerX();

            layoutItem(item, l, t, r, b);

            final int dx = item.photoRect().centerX() - photoCenterX;
            final int dy = item.photoRect().centerY() - photoCenterY;
            translateOverlays(dx, dy);
        }
    }

    private void translateOverlays(int dx, int dy) {
        translateStickers(dx, dy);
        signatures.offsetItems(dx, dy);
    }

    /**
     * Post-translates each sticker matrix in place and redraws the sticker view once.
     */
    private void translateStickers(int dx, int dy) {
        List<StickerSpec> items = getSticker().getStickers();
        if (items == null) return;
        for (StickerSpec piece : items) {
            if (piece == null) {
                continue;
            }
            piece.getMatrix().postTranslate(dx, dy);
        }
        getSticker().invalidate();
    }

    /**
     * Sets viewRect from the given bounds and runs the undecided layout on their width and height;
     * callers pass getLeft to getBottom, which are parent coordinates.
     */
    private void updateViewRect(ImageItem item, int l, int t, int r, int b) {
        item.viewRect().set(l, t, r, b);

        applyLayout(item, false, r - l, b - t);
    }

    private void layoutItem(ImageItem item, int l, int t, int r, int b) {
        updateViewRect(item, l, t, r, b);

        // Frame rules and bitmap are applied again after layout, except without a host or while it
        // is exporting.
        if ((this.host != null) && !host.isExporting()) {
            applyFrameChange(item, item.frame, false);
        }
    }

    /**
     * Rebuilds inner rects from the frame rect: inner frame inset by frameWidth, matte by
     * borderWidth, content by the x and y offsets. Frame 0..1000 wide with frameWidth 20,
     * borderWidth 10 and offset 40 gives content 70..930.
     */
    private void updateRectsFromOffsets(ImageItem item, int[] offsets) {
        CropGeometry.insetRectUniform(item.innerFrameRect(), item.frameRect(), item.frameWidth);
        CropGeometry.insetRectUniform(item.matteRect(), item.innerFrameRect(), item.borderWidth);
        CropGeometry.insetRectXY(item.contentRect(), item.matteRect(), offsets[0], offsets[1]);
    }

    // Recomputes the matte offsets from the current rects.
    private int[] computeOffsets(ImageItem item) {
        // Offsets are half the width and height gaps between matte and photo. If either is under
        // 1, both come back 0 and matteWidth is untouched; otherwise matteWidth becomes their
        // average. Matte 600×500 over photo 540×460 gives 30 and 20, and matteWidth 25.
        int vdelta = (item.matteRect().width() - item.photoRect().width()) / 2;
        int udelta = (item.matteRect().height() - item.photoRect().height()) / 2;

        if (udelta < 1 || vdelta < 1) {
            return new int[]{0, 0};
        }

        item.matteWidth = (udelta + vdelta) / 2;

        return new int[]{vdelta, udelta};
    }

    private static void fitContentRect(ImageItem item,
                                   int availableWidth,
                                   int availableHeight,
                                   int widthPadding,
                                   int heightPadding) {
        // Fits by width first: width is the area minus both side paddings, height follows the
        // aspect factor, centered vertically. If that height plus both vertical paddings
        // overflows, height is fixed and width follows, centered horizontally. 1080×1600 with
        // padding 40×60 and factor 1.5 gives width 1000, height 667, top 466.
        int newWidth = availableWidth - 2 * widthPadding;
        int newHeight = (int) (newWidth / item.getWHFactor() + 0.5f);
        int newTop = (availableHeight - newHeight) / 2;
        int newLeft = widthPadding;

        if (newHeight + 2 * heightPadding > availableHeight) {
            newHeight = availableHeight - 2 * heightPadding;
            newWidth = (int) (item.getWHFactor() * newHeight + 0.5f);
            newTop = heightPadding;
            newLeft = (availableWidth - newWidth) / 2;
        }

        item.contentRect().set(newLeft, newTop, newWidth + newLeft, newHeight + newTop);
    }

    private void applyLayout(ImageItem item, boolean decided, int rawWidth, int rawHeight) {
        // A non-empty pendingSize wins over fitting: when the photo rect is off screen, rects are
        // recomputed from it; otherwise the current photo rect is kept and the outer rects are
        // rebuilt around it. Only with no pending size does the regular layout run.
        if (!CropGeometry.isSizeEmpty(pendingSize)) {
            if (!ViewUtil.isOnScreen(item.photoRect())) {
                refreshCropState(item);
            } else {
                CropGeometry.applyCropRects(item.frame,
                        item.outerRect(), item.innerFrameRect(), item.matteRect(), item.photoRect(),
                        item.frameWidth, item.borderWidth, item.matteWidth);
            }
            return;
        }

        applyLayoutDetails(item, decided, rawWidth, rawHeight);
    }

    private void applyLayoutDetails(ImageItem item, boolean decided, int rawWidth, int rawHeight) {
        // Undecided layouts refit the content, from ratio group rects in a suit scene or by
        // padding otherwise. Decided layouts change only plain frames, shrinking the photo by the
        // matte gap, or by matteWidth when matte and photo are the same size. Both end by
        // rebuilding outer rects around the photo.
        if (!decided) {
            if (isSuitSceneActive()) {
                // In a suit scene the background's picker item is cast to RatioItemGroup, so that
                // scene must come from a ratio group.
                applyRatioRects(item, (RatioItemGroup) item.background.getPickerItem(), rawWidth, rawHeight);
            } else {
                fitContentRect(item, rawWidth, rawHeight, item.paddingX, item.paddingY);
            }
        } else if (item.frame.isPlain()) {
            // Restore the matte border.
            int vdelta = (item.matteRect().width() - item.photoRect().width()) / 2;
            int udelta = (item.matteRect().height() - item.photoRect().height()) / 2;

            if (vdelta == 0 && udelta == 0) {
                CropGeometry.insetRectXY(item.photoRect(), item.photoRect(), item.matteWidth, item.matteWidth);
            } else {
                CropGeometry.insetRectXY(item.photoRect(), item.photoRect(), vdelta, udelta);
            }
        }

        CropGeometry.applyCropRects(item.frame, item.outerRect(), item.innerFrameRect(), item.matteRect(), item.photoRect(),
                item.frameWidth, item.borderWidth, item.matteWidth);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Releases shared caches, the card view and every item, and turns the shader background
        // preference off; requires host for the card view.
        BlurDialog.clearCache();

        FrameRenderer.recycleLogo();

        ImageItem param = getParam();

        signatures.clearItems();

        CardView view = host.getCardView();

        if (view != null) {
            view.release();
        }

        param.release();

        // shaderCache is a static field of FrameRenderer, so clearing it affects every user of
        // that cache.
        FrameRenderer.shaderCache = null;

        SparseArray<ImageItem> params = getParams();
        for (int i = 0; i < params.size(); i++) {
            ImageItem item = params.valueAt(i);
            item.release();
        }

        AppPreferences.setShaderBackground(getContext(), false);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Lets the mesh effect adapt its geometry to the new size.
        if (aladdinEffect != null) {
            aladdinEffect.onViewSizeChanged(w, h, oldw, oldh);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Screen drawing passes fresh 1, which enables the mesh effect, snap guide and grid lines;
        // exports call drawPage with 0 or 2 instead.
        drawPage(canvas, getParam(), 1);
    }

    private static void recordFrame(ImageItem item) {
        // 111 stands in for the frame index when the item has no indexes.
        int index = (item.indexes == null ? 111 : item.indexes.getFrameTypeIndex());
        HistoryManager.getInstance().addConfigAction(item.frame.getType(), index, item.frame.getName(), item.subFrame);
    }

    private static void recordBackground(final ImageItem item) {
        // Picks the background kind in priority order: gradient, plain color when the background
        // is empty, shader, then an image file inside the app directory. Images elsewhere or with
        // an empty path are not recorded. Paths containing "bbb_special_scene" are recorded as
        // SpecialSceneItem.
        int bgIndex = item.indexes.getBackgroundColorIndex();

        if (item.gradient != null) {
            HistoryManager.getInstance().addSelection(bgIndex, item.gradient);
            return;
        }

        if (FrameRenderer.isEmptyItem(item.background)) {
            // Single color.
            HistoryManager.getInstance().addSelection(bgIndex, new ColorItem(item.bgColor));
            return;
        }

        ShaderBundle shaderBundle = item.background.getShader();
        // Shaders.
        if (shaderBundle != null) {
            ShaderItem shaderItem = new ShaderItem(FuiApplication.getInstance(), shaderBundle.getKey(), shaderBundle.getType());
            HistoryManager.getInstance().addSelection(bgIndex, shaderItem);
            return;
        }

        if (!FrameRenderer.isInAppDirectory(FuiApplication.getInstance(), item.background)) {
            return;
        }

        String path = item.background.getPath();
        if (TextUtils.isEmpty(path)) {
            return;
        }

        String name = new File(path).getName();

        if (path.contains("bbb_special_scene")) {
            HistoryManager.getInstance().addSelection(bgIndex, new SpecialSceneItem(name, path));
        } else {
            HistoryManager.getInstance().addSelection(bgIndex, new ParsedColorItem(name, path));
        }
    }

    private static void recordMatte(final ImageItem item) {
        // The matte is recorded under the background index, as is the frame color below.
        int bgIndex = item.indexes.getBackgroundColorIndex();

        if (item.matteShader == null) {
            // Plain color texture.
            HistoryManager.getInstance().addTransform(bgIndex, new ColorItem(item.matteColor));
        } else {
            // Shader texture.
            ShaderItem shaderItem = new ShaderItem(FuiApplication.getInstance(), item.matteShader.getKey(), item.matteShader.getType());
            HistoryManager.getInstance().addTransform(bgIndex, shaderItem);
        }
    }

    private static void recordFrameColor(ImageItem item) {
        final int key = item.indexes.getBackgroundColorIndex();
        HistoryManager.getInstance().addOverlay(key, new ColorItem(item.frameColor));
    }

    private static void drawItemContent(Canvas c, ImageItem item, int drawIndex) {
        // The gradient draws only when the frame has no background of its own; otherwise
        // FrameRenderer draws the image or color, told by the flag whether to replace its default.
        boolean shouldReplaceDefaultBg = item.frame.hasCustomBackground();
        if (shouldReplaceDefaultBg || item.gradient == null) {
            FrameRenderer.drawItemBackground(c, item.background, item.viewRect(), item.bgColor, item.shaderBackground, drawIndex, shouldReplaceDefaultBg);
        } else {
            FrameRenderer.drawPatternRect(c, item.viewRect(), item.gradient);
        }
    }

    // Draws each split item. Early returns avoid invalid drawings.
    @Override
    protected void drawPage(Canvas canvas, ImageItem item, int fresh) {
        // Nothing draws until the frame is loaded and the view is attached; an invalid photo also
        // shows a toast on every draw attempt.
        if (item.frame == null || !item.frame.isLoaded() || !isAttachedToWindow()) return;
        if (!hasValidPhoto(item)) {
            return;
        }

        // True in suit scenes: they draw the photo first, then the blur drawable or background
        // image over the view rect, and the corner gradient when the item has a matte. Other items
        // draw their background here and the photo later with the frame.
        final boolean hasLoaded = isItemLoading(item);

        if (hasLoaded) {
            canvas.drawColor(mainBgColor);
            drawPhotoOverlay(canvas, item);
            if (item.blurDrawable instanceof BitmapDrawable) {
                FrameRenderer.drawBitmapFit(canvas, ((BitmapDrawable) item.blurDrawable).getBitmap(), item.viewRect());
            } else if (item.background != null) {
                FrameRenderer.drawBitmapFit(canvas, item.background.getBitmap(), item.viewRect());
            }
            if (item.hasMatte) {
                FrameRenderer.drawGradientCorner(canvas, item.sceneRect());
            }
        } else {
            drawItemContent(canvas, item, fresh);
        }

        // Drawn in every mode, with paletteRect passed along for the tap test in onClick.
        FrameRenderer.drawOrnamentRow(canvas, shapeMode, paletteColors, item.viewRect(), item.frameRect(), paletteRect);

        // The mesh animation appears only on screen, never in exports.
        if (fresh == 1) {
            if (aladdinEffect != null && aladdinEffect.isAnimating()) {
                if (aladdinEffect.hasBitmap()) {
                    aladdinEffect.draw(canvas);
                }
            }
        }

        // Card-style items stop here; captureItemBundle gets their frame and photo from the card
        // view.
        if (item.isCardStyle()) {
            return;
        }

        // Suit scenes end with the snap guide and branding over the scene rect; no frame layers
        // are drawn for them.
        if (hasLoaded) {
            FrameRenderer.drawSnapGuide(canvas, item.viewRect(), item.photoRect(), item.frameRect(), touchMode);

            if (stickerState.hasPaidItems()) {
                FrameRenderer.drawBranding(getContext(), canvas, item.sceneRect(), item.sceneRect(), item.bgColor, fresh);
            }
            return;
        }

        // Frame layers go back to front: card shadow, colored border, shadow frame, matte, shadow
        // edges, frame art or photo, inner shadow, stamps and pattern.
        FrameStyle frameStyle = item.frame;

        if (frameStyle.hasCard()) {
            int[] screenSize = new int[]{getWidth(), getHeight()};
            FrameRenderer.drawShadowLayers(canvas, frameStyle, item.frameRect(), item.matteRect(), frameStyle.getStampInset(), item.frameWidth, screenSize);
        }

        if (frameStyle.hasColorBorder()) {
            FrameRenderer.drawFoldedEdges(canvas, item.frameRect(), item.innerFrameRect(), item.frameWidth, item.frameColor);
            FrameRenderer.drawBorderBox(canvas, item.innerFrameRect(), item.matteRect(), item.frameColor, item.borderWidth);
            FrameRenderer.drawCornerMarks(canvas, item.frameRect(), item.innerFrameRect(), item.frameColor);
        }

        if (frameStyle.isShadowFrame()) {
            FrameShadowRenderer.drawShadow(canvas, item.matteRect(), item.frame.getShadowSize());
        }

        if (item.matteWidth > 0) {
            FrameRenderer.drawMatte(canvas, getBitmapShape(), frameStyle, item.matteRect(), item.photoRect(), item.matteShader, item.matteColor);
        }

        if (frameStyle.isShadowFrame()) {
            FrameShadowRenderer.drawBlurEdges(canvas, item.matteRect(), item.frame.getShadowSize(), item.frame.getShadowBlur());
            FrameShadowRenderer.drawTiledBorder(canvas, item.frame.getTileBitmap(), item.matteRect(), item.frameColor);
        }

        if (frameStyle.isBitmapFrame()) {
            // Overlay-first bitmap frames put the photo under the frame drawable; others draw the
            // frame drawable first and the photo on top.
            if (frameStyle.isOverlayFirst()) {
                drawFrameOverlay(canvas, item, frameStyle);
                FrameRenderer.drawFrameDrawable(canvas, frameStyle, item.frameRect(), item.frameColor);
            } else {
                FrameRenderer.drawFrameDrawable(canvas, frameStyle, item.frameRect(), item.frameColor);
                drawFrameOverlay(canvas, item, frameStyle);
            }
        } else if (!frameStyle.isPageFrame()) {
            drawFrameOverlay(canvas, item, frameStyle);
        } else {
            // Page frames draw through PageCurlView, then clip to the view rect before the
            // highlight border.
            super.drawPage(canvas, item, fresh);
            FrameRenderer.clipUnion(canvas, item.viewRect());
            if (!item.frame.hidesHighlight()) {
                FrameRenderer.drawHighlightBorder(canvas, item.matteWidth, item.photoRect(), item.photoPaint, getBitmapShape());
            }
        }

        if (frameStyle.hasInnerShadow()) {
            FrameRenderer.drawShadowWedges(canvas, item.innerFrameRect(), item.matteRect());
        }

        if (frameStyle.isStampFrame()) {
            FrameRenderer.drawStampedBitmaps(canvas, item.matteRect(), frameStyle,
                    frameStyle.getStampBody(), frameStyle.getStampTail(), item.frameColor);
        }

        if (frameStyle.hasPattern()) {
            // The pattern covers the frame rect for shapes other than 0 and 6, and the photo rect
            // otherwise.
            FrameRenderer.drawBackgroundPattern(canvas, frameStyle,
                    getBitmapShape() != 0 && getBitmapShape() != 6 ? item.frameRect() : item.photoRect());
        }

        // Snap guide and grid lines are only drawn on screen.
        if (fresh == 1) {
            FrameRenderer.drawSnapGuide(canvas, item.viewRect(), item.photoRect(), item.frameRect(), touchMode);
            FrameRenderer.drawGridLines(canvas, signatures.getStateFlags(), getWidth() / 2, getHeight() / 2);
        }

        // Branding over photo and frame while a paid item is set; fresh is passed on to
        // FrameRenderer.
        if (stickerState.hasPaidItems()) {
            FrameRenderer.drawBranding(getContext(), canvas, item.photoRect(), item.frameRect(), item.bgColor, fresh);
        }
    }

    public void updateSignatureTouch(long ms, boolean touch) {
        // Redraws only when SignatureManager reports changed flags; the view center is the grid
        // origin.
        if (signatures.updateStateFlags(ms, touch, getWidth() / 2, getHeight() / 2)) {
            invalidate();
        }
    }

    private void drawFrameOverlay(Canvas canvas, ImageItem item, FrameStyle style) {
        // Photo is skipped while the host hides it, except in batch mode.
        if (isInteractionBlocked()) {
            return;
        }

        FrameRenderer.drawCardContent(canvas, style, item.photoMatrix,
                item.getBitmap(), item.photoRect(), item.matteWidth,
                item.photoPaint, shapeInfo, item.hasMatte, item.bgColor);
    }

    private void drawPhotoOverlay(Canvas canvas, ImageItem item) {
        if (isInteractionBlocked()) {
            return;
        }

        FrameRenderer.drawBitmapInRect(canvas, item.photoMatrix, item.getBitmap(), item.photoRect());
    }

    private boolean isInteractionBlocked() {
        // Blocks only when a host exists, hides the photo and is not in batch mode.
        return host != null && host.isPhotoHidden() && !host.isBatchMode();
    }

    private boolean hasValidPhoto(ImageItem item) {
        if (ImageUtils.isValidBitmap(item.getBitmap())) {
            return true;
        }

        // The toast shows on each drawPage call made while the bitmap is invalid.
        ToastUtils.showToastText(getContext(), getContext().getString(R.string.draw_with_empty_bitmap_toast));
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Signatures see each event first and consume it when they handle it. Remaining events
        // feed the multi-touch tracker; page-frame photo touches go to the page curl. Otherwise
        // DOWN hit-tests for a mode, MOVE pinches or drags, UP fades the hint and records history,
        // and a second pointer down picks a pinch mode. super.onTouchEvent runs for every event
        // that gets this far.
        ImageItem destItem = getParam();

        if (signatures.dispatchTouch(event)) {
            return true;
        }

        touchHelper.onTouchEvent(event);

        // Touches on the photo of a page frame go to the page.
        float x = event.getX(), y = event.getY();
        // Page-frame photo touches reset the mode to 1 and drop the click point before the curl
        // sees them.
        if (destItem.frame.isPageFrame() && isTouchInPhoto(destItem, Math.round(x), Math.round(y))) {
            touchMode = 1;

            resetTouchState();

            return super.onTouchEvent(event);
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // While the host animates, DOWN is consumed without recording the down point.
                if (isAnimationRunning()) {
                    return true;
                }

                downX = x;
                downY = y;

                // Flag 1 means no draggable region; other flags engage a mode and snapshot the
                // photo rect for the history check on UP.
                int hitFlag = CropGeometry.hitTest(destItem.frame, x, y, destItem.frameRect(), destItem.matteRect(), destItem.photoRect(), touchSlop, getWidth(), getHeight(), destItem.frameWidth, destItem.matteWidth);

                if (hitFlag != 1) {
                    beginTouchMode(hitFlag);

                    lastX = x;
                    lastY = y;

                    lastPhotoRect.set(getParam().photoRect());
                }

                break;
            case MotionEvent.ACTION_MOVE:
                // Moving 7 dp or more from the down point cancels the click; at 1 px per dp, going
                // from (100,100) to (105,105) is about 7.07 px and clears it.
                if (Math.sqrt((downX - x) * (downX - x) + (downY - y) * (downY - y)) >= DisplayUtil.dpToPx(7)) {
                    resetTouchState();
                }

                boolean zoomedOrTranslated = false;
                // Pinch is tried first, needing an engaged mode, an active tracker and at least
                // two pointers.
                if (activeView != null && touchHelper.isActive() && event.getPointerCount() >= 2) {
                    zoomedOrTranslated = handlePinch(destItem, event);
                    if (zoomedOrTranslated) {
                        host.onContentChanged();
                    }
                }

                // Only respond to one kind of touch, when the pinch mode doesn't take effect.
                if (!zoomedOrTranslated && activeView != null) {
                    float dx = x - lastX;
                    float dy = y - lastY;

                    // Drags are tried in order, stopping at the first that changes something: side
                    // 1 on the photo rect inside the matte rect, or the view rect when there is no
                    // matte; then sides 2 and 3 on the outer rect inside the view. Only a side-3
                    // move also shifts stickers and signatures by the same delta.
                    zoomedOrTranslated = dragWithinRects(1, dx, dy, destItem.matteWidth > 0 ? destItem.matteRect() : destItem.viewRect(), destItem.photoRect());
                    if (zoomedOrTranslated) {
                        // After a photo move, matteWidth follows the new gap and the outer rects
                        // are rebuilt around the photo.
                        computeOffsets(destItem);
                        CropGeometry.applyCropRects(destItem.frame, destItem.outerRect(), destItem.innerFrameRect(), destItem.matteRect(), destItem.photoRect(), destItem.frameWidth, destItem.borderWidth, destItem.matteWidth);
                    } else {
                        zoomedOrTranslated = dragWithinRects(2, dx, dy, destItem.viewRect(), destItem.outerRect());
                        if (!zoomedOrTranslated) {
                            zoomedOrTranslated = dragWithinRects(3, dx, dy, destItem.viewRect(), destItem.outerRect());
                            if (zoomedOrTranslated) {
                                translateOverlays(Math.round(dx), Math.round(dy));
                            }
                        }
                        if (zoomedOrTranslated) {
                            // After a frame move, inner rects are rebuilt inward from the frame
                            // rect with the recomputed offsets.
                            updateRectsFromOffsets(destItem, computeOffsets(destItem));
                        }
                    }

                    if (zoomedOrTranslated) {
                        host.onContentChanged();
                        invalidate();
                    }

                    // Every engaged move also clears the click point.
                    resetTouchState();
                }
                // Updated on every move, engaged or not, so each delta is measured from the
                // previous event.
                lastX = x;
                lastY = y;
                break;
            case MotionEvent.ACTION_UP:
                if (activeView != null) {
                    // Ending an engaged gesture starts the fade-out, which ends the mode later;
                    // history gets a RectAction only when RectAction.isFarApart says the photo
                    // moved enough since DOWN.
                    startHintAnimation();

                    if (RectAction.isFarApart(getPhotoRect(), lastPhotoRect)) {
                        HistoryManager.getInstance().pushAction(new RectAction(getParam()));
                    }
                }

                // Called for its effect: with a paid item set and the tap inside the expanded
                // badge rect, FrameBatchHelper.checkAndRequestPay runs.
                isTouchInBorder(destItem, x, y);
                break;
            // 261 is ACTION_POINTER_DOWN (5) combined with pointer index 1 shifted left by 8, so
            // only the second finger matches; a third finger gives 517 and goes to default.
            case 261:
                // Second pointer down.
                int pointerFlag = CropGeometry.getTouchRegion(event, destItem.viewRect(), destItem.frameRect(), destItem.matteRect());
                if (pointerFlag != 1) {
                    beginTouchMode(pointerFlag);
                }
                break;
            default:
                break;
        }

        return super.onTouchEvent(event);
    }

    private void startHintAnimation() {
        // Fades the hint out and ends the mode when the fade ends or is cancelled; finishHintTask
        // is also posted after the hint delay as a second path to end it. beginTouchMode removes
        // that task if a new gesture starts first.
        ValueAnimator animator = FrameRenderer.fadeOutAnimator();

        animator.addUpdateListener(this::applyHintAlpha);

        animator.addListener(new AnimatorEndListener() {
            @Override
            public void onAnimationCancel(Animator animation) {
                endTouchMode();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                endTouchMode();
            }
        });

        postDelayed(finishHintTask, ScaledSizes.getHintDelay());
    }

    private void applyHintAlpha(ValueAnimator update) {
        FrameRenderer.setAlpha((int) update.getAnimatedValue());
        invalidate();
    }

    private void finishHint() {
        endTouchMode();
    }

    private void endTouchMode() {
        // Back to rest: mode 1, no engaged view, and pinch distance 0 so the next pinch starts by
        // only recording a distance.
        isAnimating = false;

        touchMode = 1;
        pinchScale = 0;

        activeView = null;

        setAnimating(false);
    }

    public void startTouchMode(int mode) {
        // Engages a mode without a touch; when its fade-in ends, the fade-out starts. If a fade
        // was already running, beginTouchMode returns null and no fade-out is chained.
        if (!isAttachedAndReady()) {
            return;
        }
        ValueAnimator animator = beginTouchMode(mode);
        if (animator == null) return;
        animator.addListener(new AnimatorEndListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                startHintAnimation();
            }
        });
    }

    private ValueAnimator beginTouchMode(int mode) {
        // A stale timeout from an earlier gesture must not end this one, so it is removed first.
        removeCallbacks(finishHintTask);
        touchMode = mode;

        // Mode, host label and activeView are set even when a fade is already running; only the
        // new fade-in is skipped then.
        updateHintLabel(mode);

        activeView = this;

        if (isAnimating) return null;

        isAnimating = true;

        setAnimating(true);

        ValueAnimator animator = FrameRenderer.fadeInAnimator();
        animator.addUpdateListener(this::applyTouchAlpha);

        return animator;
    }

    private void applyTouchAlpha(ValueAnimator update) {
        int alpha = (int) update.getAnimatedValue();
        FrameRenderer.setAlpha(alpha);
        invalidate();
    }

    private boolean handlePinch(ImageItem item, MotionEvent event) {
        // Mode 64 resizes the content rect within the matte by the pinch increment and rebuilds
        // the outer rects; mode 32768 resizes the outer rect within the view and rebuilds inner
        // rects. Other modes return false. The new finger distance is stored in both cases, so
        // each move scales by the change since the last one.
        boolean processing = false;
        PointF ptr1 = new PointF(event.getX(0), event.getY(0));
        PointF ptr2 = new PointF(event.getX(1), event.getY(1));
        if (touchMode == 64) {
            float[] scaleInfo = computePinchScale(item.photoRect(), ptr1, ptr2);
            processing = dragWithinRects(5, scaleInfo[0], scaleInfo[1], item.matteRect(), item.contentRect());
            pinchScale = scaleInfo[2];
            if (processing) {
                computeOffsets(item);
                CropGeometry.applyCropRects(item.frame, item.outerRect(),
                        item.innerFrameRect(),
                        item.matteRect(),
                        item.photoRect(),
                        item.frameWidth, item.borderWidth, item.matteWidth);
                invalidate();
            }

            resetTouchState();
        } else if (touchMode == 32768) {
            float[] scaleInfo = computePinchScale(item.frameRect(), ptr1, ptr2);
            processing = dragWithinRects(4, scaleInfo[0], scaleInfo[1], item.viewRect(), item.outerRect());
            applyPinchScale(item, scaleInfo[2], processing);
        }
        return processing;
    }

    private void applyPinchScale(ImageItem item, float scale, boolean affirm) {
        // Stores the distance even when nothing moved, so the next increment is relative to this
        // event.
        pinchScale = scale;
        if (affirm) {
            updateRectsFromOffsets(item, computeOffsets(item));
            invalidate();
        }
        resetTouchState();
    }

    // Compute the incremental size change of this pinching gesture.
    private float[] computePinchScale(Rect outerRect, PointF ptr1, PointF ptr2) {
        // Incremental resize from the change in finger distance since the last move event. scale =
        // 1 - measured / previous, so spreading the fingers gives a negative increment. For
        // example, previous 200 px, now 220 px, rect 500 px wide: scale = -0.1 and incW = -50.
        // While pinchScale is below 1 (first event after endTouchMode), the increment is 0 and
        // only the distance is recorded.
        float measured = GeometryUtils.distance(ptr1, ptr2);

        float scale = 1 - (pinchScale < 1 ? 1 : measured / pinchScale);
        float incW = outerRect.width() * scale;
        float incH = scale * outerRect.height();
        return new float[]{incW, incH, measured};
    }

    private void updateHintLabel(int mode) {
        // Maps a mode to a short label for host.recordTouch; the two pinch modes are checked
        // before the CropGeometry flag tests, and modes matching none record nothing.
        if (this.host == null) {
            return;
        }

        String label = null;

        if (mode == 32768) {
            label = "PF";
        } else if (mode == 64) {
            label = "PP";
        } else if (CropGeometry.isSpecialFlag(mode)) {
            label = "SP";
        } else if (CropGeometry.isCenterFlag(mode)) {
            label = "SF";
        } else if (CropGeometry.isSideFlag(mode)) {
            label = "MA";
        }

        if (TextUtils.isEmpty(label)) {
            return;
        }

        host.recordTouch(label);
    }

    private boolean dragWithinRects(int side, float incW, float incH, Rect outerRect, Rect inner) {
        ImageItem item = getParam();
        // The current touchMode goes along so CropGeometry decides which edges move.
        return CropGeometry.handleDrag(side, touchMode, incW, incH, outerRect, inner, item.frame, item.getWHFactor());
    }

    private void resetTouchState() {
        // Zeroed point is what onClick reads as no click pending.
        downY = downX = 0;
    }

    public boolean isCardStyle() {
        return getParam().isCardStyle();
    }

    public int[] getColors() {
        // Order is background, frame, matte.
        ImageItem item = getParam();
        return new int[]{item.bgColor, item.frameColor, item.matteColor};
    }

    public void applyBlurLevel(int level) {
        // Level 0 changes nothing. Otherwise a mutable copy of the background bitmap is tinted by
        // level and replaces blurDrawable, whose old drawable is recycled first.
        if (level == 0) {
            return;
        }

        ImageItem item = getParam();
        if (item == null) {
            return;
        }
        if (item.background == null) {
            return;
        }
        Bitmap bitmap = BitmapUtils.copyBitmapMutable(item.background.getBitmap(), true);
        if (!ImageUtils.isValidBitmap(bitmap)) {
            return;
        }
        ColorFilters.tintBitmap(level, bitmap);

        ImageUtils.recycleDrawable(item.blurDrawable);

        item.blurDrawable = new ValidBitmapDrawable(bitmap);
        invalidate();
    }

    public void applyBlurRadius(int radius) {
        ImageItem par = getParam();
        radius = radius * 100 / 100;

        // Suit scenes blur a copy of the background bitmap straight into blurDrawable. Other items
        // first take the view's top background layer as blurDrawable when none is set, then let
        // ImageUtils build a blurred background from it.
        boolean hasLoaded = isItemLoading(par);
        if (hasLoaded) {
            Bitmap filtered = BlurHelper.blur(BitmapUtils.copyBitmap(par.background.getBitmap()), radius);
            ImageUtils.recycleDrawable(par.blurDrawable);
            par.blurDrawable = new ValidBitmapDrawable(filtered);
            invalidate();
        } else {
            captureBackgroundLayer(this, par);
            applyBlurToTexture(this, getParam(), radius);
        }
    }

    public void startBitmapTransition() {
        ImageItem item = getParam();
        if (item.background == null) {
            return;
        }

        item.background.startTransition(ScaledSizes.getTransitionDuration());
    }

    private static void applyBlurToTexture(MainView view, ImageItem item, int propRadius) {
        if (item == null) {
            return;
        }
        if (item.background == null) {
            return;
        }

        EditableTransitionDrawable drawable =
                ImageUtils.blurBackground(view, item.background, item.blurDrawable, propRadius, item.background.getPickerItem());
        // A null result keeps the existing background.
        if (drawable != null) {
            item.background = drawable;
        }
    }

    private static void captureBackgroundLayer(View view, ImageItem item) {
        if (item == null) {
            return;
        }

        // Fills blurDrawable only once; an existing one is kept. The last layer of a
        // TransitionDrawable is the one shown once the transition ends.
        if (item.blurDrawable != null) {
            return;
        }

        Drawable drawable = view.getBackground();
        if (!(drawable instanceof TransitionDrawable)) {
            return;
        }

        TransitionDrawable bgDrawable = (TransitionDrawable) drawable;
        if (bgDrawable.getNumberOfLayers() < 1) {
            return;
        }

        Drawable layer = bgDrawable.getDrawable(bgDrawable.getNumberOfLayers() - 1);
        if (layer == null) {
            return;
        }
        item.blurDrawable = layer;
    }

    public int getColorByType(int colorType) {
        ImageItem item = getParam();
        // Codes match the picker types: 2 background, 4 frame, 8 matte; anything else gives -1.
        if (colorType == 2) {
            return item.bgColor;
        } else if (colorType == 4) {
            return item.frameColor;
        } else if (colorType == 8) {
            return item.matteColor;
        } else {
            return -1;
        }
    }

    public List<Saving> collectSavings(boolean restored, boolean noBackground) {
        // Builds one Saving per item in getParams order, tagged with the item id. The shape index
        // is kept only for a single item; two or more save 0. Detached views return an empty list.
        List<Saving> savings = new ArrayList<>();

        if (!isAttachedAndReady()) {
            return savings;
        }

        SparseArray<ImageItem> items = getParams();
        CardView cardView = host.getCardView();

        int bitmapShape = items.size() < 2 ? getBitmapShape() : 0;

        for (int i = 0; i < items.size(); i++) {
            ImageItem original = items.valueAt(i);

            Saving temp = buildSaving(restored, noBackground, original, cardView, bitmapShape).setID(original.id);

            savings.add(temp);
        }

        return savings;
    }

    private Saving buildSaving(boolean restored, boolean noBackground, ImageItem item, CardView cardView, int bitmapShape) {
        // Stickers, stamps and signatures come from the shared sticker view and SignatureManager,
        // so savings built in one call carry the same lists. Each kept param gets its current
        // matrix written into it.
        String bgName = getBgName(item, noBackground);

        final List<StickerSpec> specs = getSticker().getStickers();

        List<SavingSticker> stickers = new ArrayList<>();
        List<SavingSignature> signatures = new ArrayList<>();
        List<SavingStampX> stamps = new ArrayList<>();

        if (!AppUtils.isEmpty(specs)) {
            for (StickerSpec spec : specs) {
                if (spec == null) {
                    continue;
                }

                final Param param = spec.getParam();

                // SavingStampX and SavingSignature are tested before SavingSticker, so a param of
                // an earlier type is never also saved as a plain sticker.
                if (param instanceof SavingStampX) {
                    SavingStampX info = (SavingStampX) param;
                    if (!info.needSave()) {
                        continue;
                    }
                    // Matrices are stored as the 9 values from Matrix.getValues.
                    float[] matrixValues = new float[9];
                    spec.getMatrix().getValues(matrixValues);
                    info.setShow_matrix(matrixValues);
                    stamps.add(info);
                } else if (param instanceof SavingSignature) {
                    SavingSignature info = (SavingSignature) param;
                    if (!info.needSave()) {
                        continue;
                    }
                    float[] matrixValues = new float[9];
                    spec.getMatrix().getValues(matrixValues);
                    info.setMatrix(matrixValues);
                    signatures.add(info);
                } else if (param instanceof SavingSticker) {
                    SavingSticker info = (SavingSticker) param;
                    if (!info.needSave()) {
                        continue;
                    }
                    float[] matrixValues = new float[9];
                    spec.getMatrix().getValues(matrixValues);
                    stickers.add(info.setMatrix(matrixValues));
                }
            }
        }

        List<SavingSignatureX> signatureXList = this.signatures.getSavableSignatures();

        IntString savingBackground = new IntString(item.bgColor, bgName);

        SavingFrame
                savingFrame = new SavingFrame(item.frame.getType(), item.subFrame, item.frame.getName(), getSelectedFrameColor(item));

        // Card style stores the card's major color and texture name; other items store matte color
        // and shader name, or "NoMatte" when matteWidth is 0 or less.
        IntString savingMatte = new IntString(resolveFrameColor(item, cardView),
                resolveMatteName(item, cardView));

        boolean needScale = FrameRenderer.shouldHide(getContext(), item.background);

        // The host is told only when the saved item is the current one.
        if (item == getParam()) {
            host.onSavingItem(item.id);
        }
        return new Saving(restored, bitmapShape, savingBackground, savingFrame, savingMatte,
                new SavingSize(needScale, item.photoRect(), getWidth(), getHeight()), stickers, signatures, signatureXList,
                stamps, shapeMode, item.filters);
    }

    private static String getBgName(ImageItem item, boolean noBackground) {
        // "NoBg" when requested, else the gradient's label or the background path.
        return noBackground ? "NoBg" : (item.gradient != null ? FrameRenderer.labelOf(item.gradient)
                : FrameRenderer.pathOf(item.background));
    }

    public void setHasMatte(boolean hasMatte) {
        ImageItem item = getParam();

        item.hasMatte = hasMatte;

        invalidate();
    }

    public boolean hasSuitScene() {
        // True only when a paid item is set and a visible sticker overlaps the badge rect, over
        // the scene rect in suit scenes and the photo rect otherwise. RectF.intersect changes r2
        // only when it returns true, and the loop stops there, so each test uses the unchanged
        // badge rect.
        if (!stickerState.hasPaidItems()) return false;

        final List<StickerSpec> pieces = getSticker().getStickers();

        if (AppUtils.isEmpty(pieces)) return false;

        boolean result = false;

        // Check if a visible sticker overlaps the badge area.
        ImageItem item = getParam();
        RectF r2 = FrameRenderer.vipBadgeRect(isItemLoading(item) ? item.sceneRect() : item.photoRect());

        for (StickerSpec spec : pieces) {
            if (spec == null || !spec.visible) {
                continue;
            }

            if (!r2.intersect(spec.getBounds())) {
                continue;
            }

            result = true;
            break;
        }

        return result;
    }

    private StickerView getSticker() {
        // Requires host.
        return host.getStickerView();
    }

    private static int resolveFrameColor(ImageItem imageItem, CardView cardView) {
        if (imageItem.isCardStyle()) {
            return cardView.getMajorColor();
        }
        return imageItem.matteColor;
    }

    private static String resolveMatteName(ImageItem imageItem, CardView cardView) {
        if (imageItem.isCardStyle()) {
            // Empty name when the card or its texture is missing.
            if (cardView == null) return "";
            ShaderBundle shader = cardView.getTextureShader();
            if (shader == null) return "";
            return shader.getName();
        }

        if (imageItem.matteWidth <= 0) {
            return "NoMatte";
        }

        // May be null.
        if (imageItem.matteShader == null) return "";

        return (imageItem.matteShader.getName());
    }

    private static int getSelectedFrameColor(ImageItem item) {
        // -1 for frames without a colored border.
        return item.frame.hasColorBorder() ? item.frameColor : -1;
    }

    private boolean isCentersApart(ImageItem item) {
        // True only when the photo center is off the view center by more than smallSpacing on both
        // axes; an offset along one axis alone counts as centered.
        double xDelta = Math.abs(item.photoRect().centerX() - item.viewRect().centerX());
        double yDelta = Math.abs(item.photoRect().centerY() - item.viewRect().centerY());
        double flatThreshold = SocialDimens.smallSpacing;
        return xDelta > flatThreshold && yDelta > flatThreshold;
    }

    private UriBundle captureItemBundle(Rect outerRect, int scale, ImageItem it, int animMode) {
        Rect innerRect;

        // Card style: captures the card view, draws the item background and the capture onto a
        // bitmap of the card's size, adds stickers and crops, with bundle scale 1. Other items:
        // clears signature selection and focus, draws the page at scale, adds stickers and crops;
        // returns null when the bitmap can't be made.
        if (it.isCardStyle()) {
            CardView cardView = host.getCardView();
            if (cardView == null) {
                return null;
            }
            Bitmap argb = ViewCapture.captureArgb(cardView);
            if (argb == null) {
                return null;
            }
            Bitmap capture = ViewCapture.createBitmapSafe(argb.getWidth(), argb.getHeight(), Bitmap.Config.ARGB_8888, 1);
            Canvas canvas = new Canvas(capture);
            drawItemContent(canvas, it, animMode);
            FrameRenderer.drawBitmapAtDefault(canvas, argb, 0.0F, 0.0F);
            Bitmap cropped = renderStickerLayer(canvas, it.id, capture, outerRect);
            ImageUtils.recycleBitmapArray(new Bitmap[]{argb});
            return new UriBundle(cropped, it.uri, 1, isShaderSquare(it));
        } else {
            getSignatures().deselectAll();

            clearFocus();

            innerRect = outerRect;

            Bitmap capture = ViewCapture.createBitmapSafe(getWidth() * scale, getHeight() * scale, Bitmap.Config.ARGB_8888, 1);
            if (capture == null) {
                return null;
            }
            Canvas canvas = new Canvas(capture);
            float canvasScale = scale;
            // Scaling the canvas lets drawPage use view coordinates while filling scaled pixels:
            // scale 2 on a 1080×1920 view gives 2160×3840.
            canvas.scale(canvasScale, canvasScale);
            drawPage(canvas, it, animMode);

            capture = renderStickerLayer(canvas, it.id, capture, innerRect);

            return new UriBundle(capture, it.uri, scale, isShaderSquare(it));
        }
    }

    public List<UriBundle> collectUriBundles(boolean gray, boolean handled,
                                              List<SelectedImage> images) {
        SparseArray<ImageItem> items = getParams();

        List<UriBundle> bundles = new ArrayList<>();

        int scale = getScale();

        for (int i = 0; i < items.size(); i++) {
            ImageItem imageItem = items.valueAt(i);

            int animMode = 0;

            Rect outerRect = handled ? computeEditorRect(imageItem, scale, gray) : computeExportRect(imageItem, scale, gray);

            UriBundle bundle = captureItemBundle(outerRect, scale, imageItem, animMode);
            bundles.add(bundle);
        }

        appendExportBundles(bundles, images, gray, handled);

        signatures.setApplyIndex(host.getSignatureIndex());

        return bundles;
    }

    public boolean hasCardStyleItem() {
        SparseArray<ImageItem> params = getParams();
        if (params == null) return false;

        for (int i = 0; i < params.size(); i++) {
            ImageItem item = params.valueAt(i);

            if (item.isCardStyle()) {
                return true;
            }
        }

        return false;
    }

    private int getScale() {
        // Batch mode uses 1. Otherwise high-quality saving gives 3 with an active plan and 2
        // without, and 1 when it is off.
        if (this.host.isBatchMode()) {
            return getBatchScale();
        }
        boolean sourceHd = AppPreferences.isSavingQuality(getContext());
        int scale = sourceHd ? (ProductManager.getInstance().hasActivePlan() ? 3 : 2) : 1;
        return scale;
    }

    private void appendExportBundles(List<UriBundle> bundles, List<SelectedImage> images, boolean gray, boolean handled) {
        // For each selected image without an item, a temporary item is prepared and given a
        // thumbnail, filtered when its filters differ; it is then rendered through the card view
        // or by laying the frame around item 0's photo rect. Each rendered bitmap is recycled
        // afterwards. If any card item was rendered, the card view gets the current photo back.
        if (images == null || images.isEmpty()) return;

        boolean squareDump = false;

        // Batch items copy item 0's photo rect, so all exports share its placement.
        Rect expectedRect = getParamAt(0).photoRect();

        for (int i = 0; i < images.size(); i++) {
            SelectedImage selectedImage = images.get(i);
            if (hasParam(selectedImage.index)) {
                continue;
            }
            ImageItem item = prepareParam(selectedImage.index, selectedImage.uri);
            if (item == null) {
                continue;
            }

            // Matte width and color are read before applyConfig and written back after
            // applyFrameRules, which can zero the matte for some frame types.
            int bufferedMatte = item.matteWidth;
            int bufferedMatteColor = item.matteColor;

            if (!isTablet) {
                item.applyConfig(host.getItemConfig(selectedImage.index));
            }

            // Reload bitmap.
            Bitmap src = BatchPreviewView.decodeThumbnail(getContext(), selectedImage.uri);
            if (!ImageUtils.isValidBitmap(src)) {
                continue;
            }

            // A count under 1 means no filter changes, so the thumbnail is used unfiltered.
            item.setBitmap(FilterPresenter.countDifferences(getContext(), item.filters) < 1 ? src
                    : FilterRenderer.applyFilters(item.filters, src));

            // Set wh ratio.
            item.setWHFactor(ImageUtils.getBitmapAspectRatio(src));

            int scale = getBatchScale();
            if (item.isCardStyle()) {
                Bitmap withMask = BitmapUtils.drawOverlay(getContext(), item.getBitmap(), R.drawable.smartisan_note_image_border, DisplayUtil.dpToPx(4)).getBitmap();

                CardView card = host.getCardView();
                // Re-bind the bitmap.
                updateCardView(item, card, withMask);

                Bitmap argb = ViewCapture.captureArgb(card);
                if (argb == null) {
                    continue;
                }
                Bitmap bitmap = argb.copy(argb.getConfig(), true);
                Canvas canvas = new Canvas(bitmap);

                drawItemContent(canvas, item, 0);
                FrameRenderer.drawBitmapFit(canvas, argb, new Rect(0, 0, argb.getWidth(), argb.getHeight()));

                Rect outerRect = computeExportRect(item, scale, gray);
                // -2 is the sticker and signature id used for batch items.
                Bitmap result = renderStickerLayer(canvas, -2, bitmap, outerRect);
                bundles.add(new UriBundle(result, item.uri, 1, isShaderSquare(item)));

                ImageUtils.recycleBitmapArray(new Bitmap[]{argb});
                ImageUtils.recycleBitmapArray(new Bitmap[]{withMask});

                squareDump = true;
            } else {
                applyFrameRules(item, item.frame);

                item.matteWidth = bufferedMatte;
                item.matteColor = bufferedMatteColor;

                ImageLoadTask.applyFrame(getContext(), item.frame, item.subFrame, src, null);

                if (item.frame.isShadowFrame()) {
                    item.frameWidth = item.frame.getShadowSize();
                }

                CropGeometry.computeCropRects(new SavingSize(new Rect(expectedRect), getWidth(), getHeight()),
                        item.getWHFactor(), item.frame,
                        item.outerRect(), item.innerFrameRect(), item.matteRect(), item.contentRect(),
                        host.getPanelHeight(), item.frameWidth, item.borderWidth, item.matteWidth);

                Bitmap bitmap = ViewCapture.createBitmapSafe(getWidth(), getHeight(), Bitmap.Config.ARGB_8888, 1);
                if (bitmap == null) {
                    continue;
                }

                Canvas canvas = new Canvas(bitmap);
                drawPage(canvas, item, 0);
                Rect orientRect = handled ? computeEditorRect(item, scale, gray) : computeExportRect(item, scale, gray);
                Bitmap result = renderStickerLayer(canvas, -2, bitmap, orientRect);
                bundles.add(new UriBundle(result, item.uri, scale, isShaderSquare(item)));
            }

            ImageUtils.recycleBitmapArray(new Bitmap[]{item.getBitmap()});
        }

        if (squareDump) {
            refreshPhotoAfterBatch();
        }
    }

    private boolean isShaderSquare(ImageItem item) {
        // True for a non-suit item with no gradient, an empty background and bgColor 0.
        return !isItemLoading(item) && item.gradient == null && FrameRenderer.isEmptyItem(item.background) && item.bgColor == 0;
    }

    private void refreshPhotoAfterBatch() {
        ImageItem item = getParam();
        if (item == null) {
            return;
        }
        CardView card = host.getCardView();
        Bitmap bitmap = item.frame.getCardBitmap(item.getBitmap());
        updateCardView(item, card, bitmap);
    }

    private Bitmap renderStickerLayer(Canvas canvas, int id, Bitmap bitmap, Rect outerRect) {
        // Draws the stickers for id, that item's signatures and the host watermark, then crops.
        // The canvas is detached and the sticker bitmap recycled, so the canvas can't be drawn on
        // afterwards.
        Bitmap sticker = getSticker().renderBitmap(id);
        FrameRenderer.drawBitmapAtDefault(canvas, sticker, 0.0F, 0.0F);
        signatures.drawItems(canvas, id);
        host.drawWatermark(canvas);
        bitmap = cropBitmap(bitmap, outerRect);
        canvas.setBitmap(null);
        ImageUtils.recycleBitmapArray(new Bitmap[]{sticker});
        return bitmap;
    }

    private Bitmap cropBitmap(Bitmap bitmap, Rect outerRect) {
        // Clamps the crop to the bitmap: rect (-10,20,500,400) on a 480-wide bitmap gives left 0
        // and width min(510, 480) = 480. Any failure, a null rect included, returns the bitmap
        // uncropped. The source is recycled when a new bitmap was made.
        try {
            int left = Math.max(0, outerRect.left);
            int top = Math.max(0, outerRect.top);
            int width = Math.min(outerRect.width(), bitmap.getWidth() - left);
            int height = Math.min(outerRect.height(), bitmap.getHeight() - top);
            Bitmap crop = Bitmap.createBitmap(bitmap, left, top, width, height);
            if (crop != bitmap) {
                ImageUtils.recycleBitmapArray(new Bitmap[]{bitmap});
            }
            return crop;
        } catch (Throwable th) {
            return bitmap;
        }
    }

    // Returns the crop rect for exporting, or null to keep the whole view.
    private Rect computeExportRect(ImageItem item, int scale, boolean force) {
        // Checked in order: matte-rect frames crop to the matte; cropping, previewing, a busy
        // sticker view or signatures on the item keep the whole view; card style goes to
        // computeCardRect; shape mode, an off-center photo or an app-directory background keep the
        // whole view. Only with force is the frame rect fitted and scaled.
        if (item.frame.exportsMatteRect()) {
            Rect r = new Rect(item.matteRect());
            r.set(r.left * scale, r.top * scale, r.right * scale, r.bottom * scale);
            return r;
        }

        if (host.isCropping()) {
            return null;
        }

        if (host.isPreviewing()) {
            return null;
        }

        if (!getSticker().isIdle()) {
            return null;
        }

        if ((signatures.hasItemAt(item.id))) {
            return null;
        }

        if (item.isCardStyle()) {
            return computeCardRect(item, scale, force);
        }

        if (shapeMode != -1) {
            return null;
        }

        if (isCentersApart(item)) {
            return null;
        }
        if (FrameRenderer.isInAppDirectory(getContext(), item.background)) {
            return null;
        }

        if (force) {
            return scaleRect(item.frameRect(), scale);
        }

        return null;
    }

    private Rect scaleRect(Rect r, int scale) {
        // Fits r to the view's aspect through CropGeometry, then multiplies every edge by scale.
        Rect r1 = CropGeometry.fitRectToAspect(getWidth(), getHeight(), r);
        // Scale.
        r1.set(r1.left * scale, r1.top * scale, r1.right * scale, r1.bottom * scale);
        return r1;
    }

    private Rect computeCardRect(ImageItem item, int scale, boolean exportMode) {
        CardView cardView = host.getCardView();
        // In export mode with a background outside the app directory, the card's own crop rect is
        // used unscaled. Otherwise the whole card is scaled, or null when the host's card export
        // mode is under 1.
        if (exportMode && !FrameRenderer.isInAppDirectory(getContext(), item.background)) {
            return cardView.getCropRect();
        }

        if (host.getCardExportMode() < 1) return null;

        // Scale.
        Rect r = new Rect(0, 0, cardView.getWidth(), cardView.getHeight());
        r.set(r.left * scale, r.top * scale, r.right * scale, r.bottom * scale);
        return r;
    }

    private void applyFrameChange(ImageItem item, FrameStyle frameStyle, boolean decided) {
        // Null frames are ignored. Rules, then layout, then bitmap; the bitmap step calls onResult
        // on this view.
        if (frameStyle == null) return;

        applyFrameRules(item, frameStyle);
        refreshLayout(item, decided);

        applyFrameBitmap(frameStyle, item.subFrame, this);
    }

    public boolean applyFrameItem(int index, LabeledDrawableItem item) {
        ImageItem par = getParam();

        if (par != null && par.frame != null) {
            // Leaves the suit scene first, then returns false if the same frame type is picked
            // again; the index is stored before the switch. With no item or frame, an error toast
            // shows and false is returned.
            resetItemLayout(par);

            if (par.frame.getType() == item.resId) {
                return false;
            }

            // Now save the index.
            par.indexes.setFrameTypeIndex(index);

            setFrameFromItem(FrameFactory.fromItem(item), this);
            return true;
        }

        ToastUtils.showErrorToast(getContext(), R.string.frame_lost_hint);
        return false;
    }

    public double getSuitSceneCurrentWHFactor() {
        // 0 unless a suit scene with a ratio-group background is active.
        if (!isSuitSceneActive()) {
            return 0;
        }
        ImageItem param = getParam();
        EditableTransitionDrawable background = param.background;
        if (background == null) {
            return 0;
        }
        PickerItemBase base = background.getPickerItem();
        if (!(base instanceof RatioItemGroup)) {
            return 0;
        }

        return (float) ((RatioItemGroup) base).getRatioAt(param.getWHFactor(), getShowAreaWHFactor());
    }

    public boolean isSuitSceneActive() {
        ImageItem param = getParam();
        return isItemLoading(param);
    }

    private boolean isItemLoading(ImageItem param) {
        return param.isSuitScene();
    }

    // Leaves the suit scene mode and restores the default layout.
    private void resetItemLayout(ImageItem param) {
        if (isItemLoading(param)) {
            param.clearBlur();
            initFromContext(param);
            param.clearZoom();
            param.reset();
            updateViewRect(param, getLeft(), getTop(), getRight(), getBottom());
        }
    }

    public void showSubframeHint() {
        ImageItem param = getParam();

        ReClickHints.showSubframeHint(param.frame);
    }

    private void setFrameFromItem(FrameStyle frame, ImageLoadTask.ResultCallback callback) {
        // Same-type frames are ignored. Frames without color support set frameColor to -1; the old
        // frame is released before it is replaced, and sub frame resets to 0 before the bitmap
        // loads.
        if (frame == null) {
            return;
        }

        ImageItem par = getParam();
        if (frame.getType() == par.frame.getType()) return;

        if (!frame.supportsColor()) {
            par.frameColor = -1;
        }
        par.frame.release();
        par.frame = frame;
        par.onFrameChanged();

        applyFrameLayout(par, frame);
        par.subFrame = 0;
        applyFrameBitmap(frame, par.subFrame, callback);
    }

    private void applyFrameLayout(ImageItem item, FrameStyle frameStyle) {
        // Frame and offset settings.
        applyFrameRules(item, frameStyle);

        // Plain frames also drop the matte offset before the decided layout runs.
        if (frameStyle.isPlain()) {
            clearMatteOffset(item);
        }

        refreshLayout(item, true);
    }

    // Applies the offsets required by the given frame type.
    private void applyFrameRules(ImageItem item, FrameStyle frameStyle) {
        // Refresh offsets.
        initFromContext(item);

        // Frame types in groups: the first adds frame padding and falls through to also set the
        // width; 1 and 2 set only the width; the 3..50 group removes old frame padding before
        // adding new; the 10..58 group removes matte and frame offsets; 32 starts the page curl;
        // 34 restores the default matte; the 39..59 group zeroes the matte and continues as 38; 66
        // and 67 restore the default matte without frame offset, 66 also setting matte color -1.
        // Other engine frames drop the frame offset.
        switch (frameStyle.getType()) {
            case 0:
            case 8:
            case 15:
            case 17:
            case 18:
            case 20:
            case 21:
            case 22:
            case 24:
            case 26:
            case 27:
            case 28:
            case 29:
            case 30:
            case 31:
            case 35:
            case 36:
            case 37:
            case 41:
            case 42:
            case 43:
            case 49:
            case 51:
            case 52:
            case 55:
            case 60:
            case 61:
            case 62:
            case 63:
            case 64:
            case 65:
                applyFrameOffsets(item, frameStyle);
                // Fall through to also apply the frame width.
            case 1:
            case 2:
                item.frameWidth = frameStyle.getFrameWidth();
                break;
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 9:
            case 23:
            case 25:
            case 50:
                clearFrameOffset(item);
                applyFrameOffsets(item, frameStyle);
                break;
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 58:
                clearAllOffsets(item);
                break;
            case 32:
                initCurlPage();
                break;
            case 34:
                item.matteWidth = item.defaultMatteWidth();
                break;
            case 39:
            case 40:
            case 44:
            case 45:
            case 46:
            case 47:
            case 48:
            case 56:
            case 59:
                item.matteWidth = 0;
                // Fall through.
            case 38:
                frameStyle.setCropAndRepeat(false, false);
                item.frameWidth = frameStyle.getFrameWidth();
                applyFrameOffsets(item, frameStyle);
                break;
            case 57:
                applyFrameOffsets(item, frameStyle);
                item.frameWidth = frameStyle.getFrameWidth();
                frameStyle.setCropAndRepeat(false, false);
                break;
            case 66:
                {
                    item.matteWidth = item.defaultMatteWidth();
                    item.matteColor = -1;
                    clearFrameOffset(item);
                    item.resetMatte();
                    break;
                }
            case 67:
                {
                    item.matteWidth = item.defaultMatteWidth();
                    clearFrameOffset(item);
                    item.resetMatte();
                    break;
                }
            default:
                if (FrameStyle.isEngineFrame(frameStyle.getType())) {
                    clearFrameOffset(item);
                }
                break;
        }

        // Zoom is cleared after every frame type.
        item.clearZoom();
    }

    private void refreshLayout(ImageItem item, boolean decided) {
        // Uses the view's current size.
        applyLayout(item, decided, getWidth(), getHeight());
        refreshRects(item);
    }

    private static void refreshRects(ImageItem item) {
        if (item.frame.isPlain()) {
            CropGeometry.expandRectInto(item.contentRect(), item.matteRect(), 0);
        }
    }

    private void applyFrameBitmap(FrameStyle frameStyle, int subType, ImageLoadTask.ResultCallback callback) {
        // Applies the frame to the current item's bitmap and reports success at once through
        // callback.onResult(true).
        Bitmap original = getParam().getBitmap();

        ImageLoadTask.applyFrame(getContext(), frameStyle, subType, original, this.shapeInfo);
        callback.onResult(true);
    }

    @Override
    public void onResult(boolean resultHd) {
        // Ignores detached views and false results. Shadow frames take the shadow size as
        // frameWidth and redo the decided layout; other frames refresh the card view. Both paths
        // schedule the batch-mode editor capture.
        if (!isAttachedAndReady()) {
            return;
        }

        if (!resultHd) {
            return;
        }

        ImageItem item = getParam();
        if (item.frame.isShadowFrame()) {
            item.frameWidth = item.frame.getShadowSize();
            applyLayoutDetails(item, true, getWidth(), getHeight());

            invalidate();
            scheduleDelayedUpdate(item);
            return;
        }

        refreshCardView(item);
        invalidate();

        scheduleDelayedUpdate(item);
    }

    private void scheduleDelayedUpdate(ImageItem item) {
        // Batch mode only: card items wait 200 ms, others run on the next loop pass, and the work
        // is skipped if the view is detached by then.
        if (host == null) return;
        if (!host.isBatchMode()) return;
        postDelayedRunnable(() -> syncEditorRectDelayed(item),
                item.isCardStyle() ? 200 : 0L);
    }

    private void syncEditorRectDelayed(ImageItem item) {
        this.syncEditorRect(item);
    }

    // Runs the runnable after the delay, only if the view is still attached.
    private void postDelayedRunnable(Runnable runnable, long delayMillis) {
        postDelayed(() -> {
            runIfAttached(runnable);
        }, delayMillis);
    }

    private void runIfAttached(Runnable runnable) {
        if (!isAttachedToWindow()) return;

        runnable.run();
    }

    private void refreshCardView(ImageItem item) {
        // Requires host; a missing card view skips the update.
        CardView cardView = host.getCardView();
        Bitmap bitmap = item.frame.getCardBitmap(item.getBitmap());

        if (cardView != null) {
            updateCardView(item, cardView, bitmap);
        }
    }

    private boolean updateCardView(ImageItem item, CardView cardView, Bitmap bitmap) {
        // Hides the card for non-card items or invalid bitmaps and returns true. Otherwise it
        // shows the image at screen width by show-area height unless exporting; both of those
        // cases return false.
        if (!item.isCardStyle() || !ImageUtils.isValidBitmap(bitmap)) {
            cardView.setVisibility(GONE);

            return true;
        }

        if (host.isExporting()) {
            return false;
        }
        cardView.setImage(bitmap, DisplayUtil.screenWidth, host.getShowAreaHeight());
        cardView.setVisibility(VISIBLE);

        return false;
    }

    private void clearAllOffsets(ImageItem item) {
        clearMatteOffset(item);
        clearFrameOffset(item);
    }

    private void applyFrameOffsets(ImageItem item, FrameStyle style) {
        // Bitmap frames add their bias to padding; stamp frames replace padding with stamp padding
        // + matte + 3.5 × baseRadius, e.g. 20 + 30 + 28 = 78 with radius 8; shadow frames add the
        // shadow size to both.
        if (style.isBitmapFrame()) {
            int uBias = style.getBiasX();
            int vBias = style.getBiasY();

            item.paddingX += uBias;
            item.paddingY += vBias;
        } else if (style.isStampFrame()) {
            item.paddingX = style.getStampPadding(getContext()) + item.matteWidth + (int) (FrameRenderer.baseRadius * 3.5f);
            item.paddingY = item.paddingX;
        } else if (style.isShadowFrame()) {
            int padding = item.frame.getShadowSize();

            item.paddingX += padding;
            item.paddingY += padding;
        }
    }

    private void clearMatteOffset(ImageItem item) {
        // The matte leaves padding only when both paddings exceed it, so this step never drives
        // padding to zero or below; matteWidth becomes 0 either way. Padding 40/60 with matte 30
        // becomes 10/30; with matte 50 it stays 40/60.
        if (item.matteWidth > 0 && item.paddingX > item.matteWidth && item.paddingY > item.matteWidth) {
            item.paddingX -= item.matteWidth;
            item.paddingY -= item.matteWidth;
        }
        item.matteWidth = 0;
    }

    private void clearFrameOffset(ImageItem item) {
        // Same rule as clearMatteOffset, applied to frameWidth.
        if (item.frameWidth > 0 && item.paddingX > item.frameWidth && item.paddingY > item.frameWidth) {
            item.paddingX -= item.frameWidth;
            item.paddingY -= item.frameWidth;
        }
        item.frameWidth = 0;
    }

    private static void applyMatteColor(ImageItem item, int value) {
        item.setMatteColor(value);
    }

    public void setTouchFlag(int id, boolean value) {
        // Ids 2 background, 8 matte, 1 frame; others are ignored.
        if (id == 2) {
            stickerState.setBackgroundPaid(value);
        } else if (id == 8) {
            stickerState.setMattePaid(value);
        } else if (id == 1) {
            stickerState.setFramePaid(value);
        }
    }

    public boolean applyPickerItem(int targetIndex, PickerItemBase item) {
        // Only picture and shader items are handled; others return false. Returns false when the
        // background key already equals the item's name or asset path, so picking it again does
        // nothing. Otherwise it is applied as a background, type 2.
        ImageItem current = getParam();
        String path;
        if (item instanceof ParsedColorItem) {
            path = ((ParsedColorItem) item).getName();
        } else {
            if (item instanceof ShaderItem) {
                path = ((ShaderItem) item).assetPath;
            } else {
                return false;
            }
        }
        if (current.background == null) {
            applyPickerItemAt(targetIndex, item, 2);
        } else {
            if (AppUtils.equals(current.background.getKey(), path)) {
                return false;
            }
            applyPickerItemAt(targetIndex, item, 2);
        }

        return true;
    }

    public void applyPickerItemAt(int targetIndex, PickerItemBase item, int pickerType) {
        // Ratio placement runs before the background reset, and resetBackground returns the item
        // passed on.
        if (item instanceof ParsedColorItem && pickerType == 2) {
            applyRatioItem((ParsedColorItem) item);
        }
        applyPickerToItem(targetIndex, getParam().resetBackground(), item, pickerType);
    }

    private float getShowAreaWHFactor() {
        // Before layout the height is 0, so screen width over the host's show-area height is used:
        // 1080 / 1620 gives 0.667.
        int viewHeight = getHeight();
        if (viewHeight == 0) {
            return (float) DisplayUtil.screenWidth / host.getShowAreaHeight();
        }
        return (float) getWidth() / viewHeight;
    }

    private void applyRatioItem(ParsedColorItem item) {
        // Places crop rects from the item's alpha and center, chosen per photo and view factor for
        // ratio groups, then records the new photo rect as originalSize and clears pendingSize, so
        // this placement beats any saved size.
        ImageItem param = getParam();
        if (item instanceof RatioItemGroup) {
            RatioItemGroup group = ((RatioItemGroup) item);
            float photoWHFactor = getParam().getWHFactor();
            CropGeometry.updateCropFromPoint(photoWHFactor, param.frame, group.getAlphaAt(photoWHFactor, getShowAreaWHFactor()),
                    group.getCenterXAt(photoWHFactor, getShowAreaWHFactor()),
                    group.getCenterYAt(photoWHFactor, getShowAreaWHFactor()),
                    param.outerRect(),
                    param.innerFrameRect(),
                    param.matteRect(), param.contentRect(), getWidth(), getHeight(), param.frameWidth, param.borderWidth, param.matteWidth);
        } else {
            CropGeometry.updateCropFromPoint(param.getWHFactor(), param.frame, item.getAlpha(), item.getCenterX(), item.getCenterY(),
                    param.outerRect(), param.innerFrameRect(), param.matteRect(), param.contentRect(), getWidth(), getHeight(), param.frameWidth, param.borderWidth, param.matteWidth);
        }

        this.originalSize = new SavingSize(param.photoRect(), getWidth(), getHeight());
        clearPendingSize();
    }

    private void applyPickerToItem(int targetIndex, ImageItem imageItem, PickerItemBase item, int pickerType) {
        // Background picks leave the suit scene first. Gradients set bgColor to their middle color
        // for any picker type; other background picks clear the gradient before applying a color,
        // shader or picture. The index for the type is stored last.
        if (pickerType == 2) {
            resetItemLayout(imageItem);
        }

        if (item instanceof GradientItem) {
            imageItem.gradient = (GradientItem) item;
            imageItem.bgColor = imageItem.gradient.getMiddleColor();
            invalidate();
        } else {
            if (pickerType == 2) {
                imageItem.gradient = null;
            }

            if (item instanceof ColorItem) {
                applyColorItem(imageItem, (ColorItem) item, pickerType);
            } else if (item instanceof ShaderItem) {
                applyShaderItem(imageItem, (ShaderItem) item, pickerType);
            } else if (item instanceof ParsedColorItem && isBackgroundMode(pickerType)) {
                applyRatioPicker(imageItem, (ParsedColorItem) item, false);
                applyPickerStyle(imageItem, item);
            }
        }

        applySetIndex(targetIndex, imageItem, pickerType);
    }

    private boolean applyPickerStyle(ImageItem item, PickerItemBase pickerItem) {
        // Only ratio groups valid at the current factors apply: the background drawable stops
        // drawing, the group's rects are used, and the view background is cleared. True tells
        // callers to drop any saved size.
        if (!(pickerItem instanceof RatioItemGroup)) {
            return false;
        }

        RatioItemGroup group = (RatioItemGroup) pickerItem;
        if (!group.isValidAt(item.getWHFactor(), getShowAreaWHFactor())) {
            return false;
        }

        item.background.setDrawEnabled(false);

        applyRatioRects(item, group, getWidth(), getHeight());

        setBackground(null);

        return true;
    }

    private void applyRatioRects(ImageItem item, RatioItemGroup group, int width, int height) {
        Pair rects = group.computeRects(width, height,
                item.getWHFactor(), getShowAreaWHFactor());

        // First rect goes to content, second to the scene rect.
        item.contentRect().set((Rect) rects.first);
        item.sceneRect().set((Rect) rects.second);

        // Frame, border and matte widths are zeroed, and the outer rects are rebuilt from the
        // photo rect with no extra margin.
        item.borderWidth = 0;
        item.frameWidth = 0;
        item.matteWidth = 0;

        CropGeometry.expandRectInto(item.matteRect(), item.photoRect(), 0);
        CropGeometry.expandRectInto(item.innerFrameRect(), item.matteRect(), 0);
        CropGeometry.expandRectInto(item.outerRect(), item.innerFrameRect(), 0);
    }

    private boolean applySetIndex(int targetIndex, final ImageItem item, final int pickerType) {
        // Returns true for any type; unknown types store nothing.
        if (isBackgroundMode(pickerType)) {
            item.indexes.setBackgroundColorIndex(targetIndex);
        } else if (isFrameMode(pickerType)) {
            item.indexes.setFrameColorIndex(targetIndex);
        } else if (isMatteMode(pickerType)) {
            item.indexes.setMatteColorIndex(targetIndex);
        }

        return true;
    }

    private static int resolveColorIndex(ImageItem item, int aimColor) {
        // -1 when FrameRenderer says a tint applies, else the color.
        if (FrameRenderer.shouldUseTint(item.shaderBackground, item.bgColor, false)) {
            return -1;
        }

        return aimColor;
    }

    /**
     * Plain backgrounds animate the color. Image backgrounds transition to the color and set
     * bgColor at once. Frame colors clear colorFilterCache first.
     */
    private void applyColorItem(ImageItem item, ColorItem colorItem, int pickerType) {
        int targetColor = colorItem.color;
        ReClickHints.showHintForPicker(colorItem, pickerType);

        if (isBackgroundMode(pickerType)) {
            // Empty or plain-color backgrounds also drop the blur drawable before animating.
            if (item.background == null || item.background.isPlainColor()) {
                item.clearBlur();
                FrameRenderer.createColorAnimator(item.bgColor, targetColor)
                        .addUpdateListener((animator) -> updateColorAnim(item, animator));
            } else {
                int currentColorIndex = resolveColorIndex(item, colorItem.color);
                item.background = ImageUtils.transitionToColor(this, currentColorIndex, item.bgColor, item.background, colorItem, false);
                item.bgColor = targetColor;
            }
        } else if (isFrameMode(pickerType)) {
            FrameRenderer.colorFilterCache.clear();

            FrameRenderer.createColorAnimator(item.frameColor, targetColor)
                    .addUpdateListener((animator) -> updateFrameColorAnim(item, animator));
        } else if (isMatteMode(pickerType)) {
            // Card-style mattes are set on the card directly, without animation.
            if (item.isCardStyle()) {
                CardView cardView = host.getCardView();
                cardView.setMatte(targetColor, targetColor, null);
            } else {
                // Always reset the matte texture.
                item.clearMatteTexture();

                FrameRenderer.createColorAnimator(item.matteColor, targetColor)
                        .addUpdateListener((update) -> updateMatteAnim(item, update));
            }
        }
    }

    /**
     * Each step redraws only the affected rect: the view rect for background, the matte rect for
     * matte, the whole view for the frame.
     */
    private void updateColorAnim(ImageItem item, ValueAnimator animator) {
        item.bgColor = (int) animator.getAnimatedValue();
        invalidate(item.viewRect());
    }

    private void updateFrameColorAnim(ImageItem item, ValueAnimator animator) {
        item.frameColor = (int) animator.getAnimatedValue();
        invalidate();
    }

    private void updateMatteAnim(ImageItem item, ValueAnimator animator) {
        applyMatteColor(item, (int) animator.getAnimatedValue());
        invalidate(item.matteRect());
    }

    private boolean isAttachedAndReady() {
        return isAttachedToWindow();
    }

    public void notifyPickerUsed(PickerItemBase item, int pickerType) {
        if (!isAttachedAndReady()) {
            return;
        }

        // The hint's first flag tells color picks from shader picks; other item kinds show no
        // hint.
        boolean handledColor = item instanceof ColorItem;
        boolean handledParsedColor = item instanceof ShaderItem;
        if (handledColor || handledParsedColor) {
            ImageItem par = getParam();
            ReClickHints.showMatteHint(handledColor, par.frame.supportsColor(), par.matteWidth, pickerType);
        }
    }

    // Applies a palette color without animation.
    public void applyColorPick(ColorItem item, int pickerType) {
        int color = item.color;
        ImageItem imageItem = getParam();
        if (isBackgroundMode(pickerType)) {
            imageItem.bgColor = color;
        } else if (isFrameMode(pickerType)) {
            imageItem.frameColor = color;
        } else if (isMatteMode(pickerType)) {
            if (imageItem.isCardStyle()) {
                CardView cardView = host.getCardView();
                cardView.setMatte(color, color, null);
            } else {
                applyMatteColor(imageItem, color);
            }
        }

        invalidate();
    }

    private void applyShaderItem(ImageItem imageItem, ShaderItem shaderItem, int pickerType) {
        // Frame-type picks are ignored for shaders.
        if (isBackgroundMode(pickerType)) {
            applyShaderBackground(imageItem, shaderItem, false);
        } else if (isMatteMode(pickerType)) {
            applyShaderTexture(imageItem, shaderItem);
        }
    }

    private void applyRatioPicker(ImageItem imageItem, ParsedColorItem parsedColorItem, boolean isSpecialItem) {
        // Cross-fades the background to the picture, then bgColor follows its palette
        // asynchronously; isSpecialItem is forwarded as the loading flag.
        if (parsedColorItem == null) return;

        imageItem.background = ImageUtils.transitionToImage(this, resolveColorIndex(imageItem, imageItem.bgColor),
                imageItem.bgColor,
                imageItem.background,
                parsedColorItem, isSpecialItem, imageItem.getWHFactor(), getShowAreaWHFactor());

        PaletteUtils.generate(imageItem.background.getBitmap(),
                false,
                (swatch) -> applyRatioSwatch(imageItem, swatch));
    }

    private void applyRatioSwatch(ImageItem imageItem, Swatch swatch) {
        applySwatchFields(imageItem, swatch);
    }

    private void applyShaderBackground(ImageItem imageItem, ShaderItem shaderItem, boolean saving) {
        // The palette is read from the new background's shader bitmap, so the transition must
        // return a background with a shader.
        if (shaderItem == null) return;

        imageItem.background = ImageUtils.transitionToShader(this,
                resolveColorIndex(imageItem, imageItem.bgColor),
                imageItem.bgColor,
                imageItem.background, shaderItem,
                saving);

        PaletteUtils.generate(imageItem.background.getShader().getBitmap(),
                false,
                (swatch) -> applyShaderSwatchFields(imageItem, swatch));
    }

    private void applyShaderSwatchFields(ImageItem imageItem, Swatch swatch) {
        applySwatchFields(imageItem, swatch);
    }

    private void applyShaderTexture(ImageItem item, ShaderItem shaderItem) {
        // Card style passes the shader to the card with the current matte color. Otherwise the
        // matte shader loads and, once its palette is ready, the matte color follows its primary
        // color.
        if (shaderItem == null) return;

        if (item.isCardStyle()) {
            CardView cardView = host.getCardView();
            cardView.setMatte(item.matteColor, item.matteColor, shaderItem);
        } else {
            item.matteShader = ImageUtils.loadShader(getContext(), item.matteShader, shaderItem);

            if (item.matteShader != null) {
                PaletteUtils.generate(item.matteShader.getBitmap(),
                        false,
                        (swatch) -> updateSwatchIfValid(item, swatch));
            }
        }
    }

    private void updateSwatchIfValid(ImageItem item, Swatch callback) {
        if (ImageUtils.isReady(callback)) {
            applyMatteColor(item, callback.getPrimaryColor());
        }

        invalidate();
    }

    public int getIndexByType(int colorType) {
        // Codes: 1 frame type, 2 background, 4 frame color, 8 matte; others give -1.
        ImageItem param = getParam();
        Indexes indexes = param.indexes;

        int index;
        switch (colorType) {
            case 1:
                index = indexes.getFrameTypeIndex();
                break;
            case 2:
                index = indexes.getBackgroundColorIndex();
                break;
            case 4:
                index = indexes.getFrameColorIndex();
                break;
            case 8:
                index = indexes.getMatteColorIndex();
                break;
            default:
                index = -1;
                break;
        }

        return index;
    }

    private boolean isTouchInPhoto(ImageItem imageItem, int x, int y) {
        // Without a shape bundle no touch counts as inside the photo. Shapes 1 and 2 test the
        // ellipse inscribed in the photo rect; shape 3 with more than two points tests the path
        // mapped by photoMatrix; others test the rect. Photo (0,0,200,100) and tap (190,90):
        // inside the rect, but 0.9² + 0.8² = 1.45 > 1, outside the ellipse.
        if (shapeInfo == null) {
            return false;
        }

        // Circle or oval shapes.
        if ((shapeInfo.index == 1 || shapeInfo.index == 2)) {
            int rx = imageItem.photoRect().width() / 2;
            int ry = imageItem.photoRect().height() / 2;

            Point center = new Point(imageItem.photoRect().width() / 2 + imageItem.photoRect().left, imageItem.photoRect().height() / 2 + imageItem.photoRect().top);
            Point touchPos = new Point(x, y);
            return GeometryUtils.isInsideEllipse(touchPos, center, rx, ry);
        }

        // Irregular shape given by points.
        if (shapeInfo.index == 3 && shapeInfo.points != null && shapeInfo.points.size() > 2) {
            Path irregular = GeometryUtils.toPath(shapeInfo.points);
            irregular.transform(imageItem.photoMatrix);
            return GeometryUtils.pathContains(irregular, x, y);
        }

        return imageItem.photoRect().contains(x, y);
    }

    private boolean isTouchInBorder(ImageItem item, float x, float y) {
        // Needs a paid item; && short-circuits, so the payment request runs only for points inside
        // the expanded badge rect.
        if (!stickerState.hasPaidItems()) return false;
        return FrameRenderer.expandedVipRect(isItemLoading(item) ? item.sceneRect() : item.photoRect())
                .contains(x, y) && FrameBatchHelper.checkAndRequestPay(getContext());
    }

    protected boolean isPointInHint(ImageItem hint, float x, float y) {
        // True when PageCurlView contains the point; otherwise a tap on the palette rect shows a
        // toast.
        if (super.containsPoint(x, y)) {
            return true;
        }
        if (paletteRect.contains((int) x, (int) y)) {
            ToastUtils.showToast(R.string.close_palette_hint);
        }
        return false;
    }

    private boolean isAnimationRunning() {
        // false without a host.
        return host == null ? false : host.isAnimationRunning();
    }

    public boolean isPageCurlActive() {
        // True only for a page frame with curl enabled.
        if (getParam() == null) {
            return false;
        }
        if (getParam().frame == null) {
            return false;
        }
        if (!getParam().frame.isPageFrame()) {
            return false;
        }
        return isCurlEnabled();
    }

    public void toggleShaderBackground() {
        // Only for empty backgrounds; flips the preference and the item flag together, and the
        // toast names the new state.
        ImageItem par = getParam();
        if (!FrameRenderer.isEmptyItem(par.background)) {
            return;
        }

        EventTracker.track(getContext(), ButtonType.SBToggle);

        boolean shaderBackground = AppPreferences.isShaderBackground(getContext());

        ToastUtils.showToast(shaderBackground ? R.string.shader_bg_off : R.string.shader_bg_on);

        AppPreferences.setShaderBackground(getContext(), !shaderBackground);
        par.shaderBackground = !shaderBackground;
        invalidate();
    }

    private int getTargetSubFrame() {
        // -1 with fewer than two sub frames and -2 for frame kinds that don't cycle;
        // moveToSubFrame rejects both. Bitmap and stamp frames wrap: sub frame 2 of 3 goes to 0.
        ImageItem par = getParam();
        FrameStyle frameStyle = par.frame;

        if (frameStyle.getSubFrameCount() < 2) return -1;

        if (frameStyle.isBitmapFrame() || frameStyle.isStampFrame()) {
            return (par.subFrame + 1) % frameStyle.getSubFrameCount();
        }

        return -2;
    }

    public int getSubFrame() {
        return getParam().subFrame;
    }

    public boolean moveToNextSubFrame() {
        return moveToSubFrame(getTargetSubFrame());
    }

    public boolean moveToSubFrame(int targetSubFrame) {
        // Negative targets and the current sub frame return false, as do other frame kinds.
        // subFrame is set before loading, and invalidate runs only when the load returns a
        // positive count.
        if (targetSubFrame < 0) return false;

        ImageItem par = getParam();
        FrameStyle frameStyle = par.frame;
        boolean hasUpdate = false;

        if (frameStyle.isBitmapFrame()) {
            if (par.subFrame == targetSubFrame) {
                return false;
            }
            par.subFrame = targetSubFrame;
            hasUpdate = frameStyle.loadBitmapSubFrame(getContext(), par.subFrame) > 0;
            if (hasUpdate) {
                invalidate();
            }

            return hasUpdate;
        }

        if (frameStyle.isStampFrame()) {
            if (par.subFrame == targetSubFrame) {
                return false;
            }
            par.subFrame = targetSubFrame;
            hasUpdate = frameStyle.loadStampSubFrame(getContext(), par.subFrame) > 0;
            if (hasUpdate) {
                invalidate();
            }
        }

        return hasUpdate;
    }

    public void cycleShapeMode() {
        // Values outside the cycle stay as they are, yet the event is tracked and the view
        // redrawn.
        if (shapeMode == -1) {
            shapeMode = 12;
        } else if (shapeMode == 12) {
            shapeMode = 4;
        } else if (shapeMode == 4) {
            shapeMode = 1;
        } else if (shapeMode == 1) {
            shapeMode = 17;
        } else if (shapeMode == 17) {
            shapeMode = -1;
        }

        EventTracker.track(getContext(), ButtonType.Palette);

        invalidate();
    }

    public void toggleMatteMode() {
        // Plain frames are excluded. Switches between 0 and the default width, then lays out as
        // decided.
        ImageItem par = getParam();
        if (par.frame.isPlain()) {
            return;
        }

        EventTracker.track(getContext(), ButtonType.MToggle);

        par.matteWidth = par.matteWidth > 0 ? 0 : par.defaultMatteWidth();
        applyLayout(par, true, getWidth(), getHeight());
        invalidate();
    }

    public BundleData setImageData(int id, Uri uri, Bitmap bitmap, ShapeBundle shapeBundle) {
        // Switches to item id; par keeps the previous item, whose photo rect and frame index carry
        // over when the switch reports a frame change. With isTablet the new item is seeded from
        // the last saving before its photo is set; without it, from host.getItemConfig afterwards.
        // Then frame layout and bitmap are applied and crop rects recomputed at the previous photo
        // rect, and the editor capture, background cross-fade, card visibility and host update
        // follow. Returns both items' filters.
        ImageItem par = getParam();

        Rect rect = par.photoRect();

        boolean isFrameChanged = switchToParam(id, uri);

        // After switchToParam, getParam returns the switched-to item.
        ImageItem target = getParam();
        if (isFrameChanged && isTablet) {
            applySavingTo(target, (Saving) null);
            applyFrameLayout(target, target.frame);
            ImageLoadTask.applyFrame(getContext(), target.frame, target.subFrame, target.getBitmap(), null);

            target.contentRect().setEmpty();
        }

        if (shapeBundle != null) {
            applyPhotoWithBundle(target, bitmap, shapeBundle);
        } else {
            applyPhotoAndLayout(target, isFrameChanged, bitmap);
        }

        if (target.isCardStyle()) {
            updateCardView(target, host.getCardView(), target.frame.getCardBitmap(target.getBitmap()));
        }

        if (isFrameChanged && !isTablet) {
            target.applyConfig(host.getItemConfig(id));
        }

        if (isFrameChanged) {
            applyFrameLayout(target, target.frame);
            applyFrameBitmap(target.frame, target.subFrame, this);
            target.indexes.setFrameTypeIndex(par.indexes.getFrameTypeIndex());

            CropGeometry.computeCropRects(new SavingSize(new Rect(rect),
                            getWidth(), getHeight()),
                    target.getWHFactor(), target.frame,
                    target.outerRect(), target.innerFrameRect(), target.matteRect(), target.contentRect(),
                    host.getPanelHeight(), target.frameWidth, target.borderWidth, target.matteWidth);
        }

        syncEditorRect(target);

        if (target.background != null) {
            ImageUtils.crossFade(this, par == null ? null : par.background, target.background);
        }
        CardView view = host.getCardView();
        if (view != null) {
            view.setVisibility(!target.isCardStyle() ? GONE : VISIBLE);
        }
        host.onContentChanged();

        return new BundleData(par.filters, target.filters);
    }

    public void refreshEditorBitmap() {
        if (!isAttachedAndReady()) {
            return;
        }

        captureEditorBitmap(getParam());
    }

    private void captureEditorBitmap(ImageItem it) {
        // Scale 1 and animMode 2 keep the mesh, snap guide and grid lines out of the capture.
        if (host == null) return;

        Rect outerRect = computeEditorRect(it, 1, true);
        int savingFrame = it.frame.getType();
        host.onEditorBitmap(it.id, captureItemBundle(outerRect, 1, it, 2), savingFrame);
    }

    private Rect computeEditorRect(ImageItem item, int scale, boolean exportMode) {
        // Frame rect grown by a padding chosen by frame kind: stamp inset, baseRadius for pattern
        // frames, half the frame width minus baseRadius for bitmap frames, or shadow size for
        // shadow frames with no width; then scaled. Frame width 60 with baseRadius 8 gives padding
        // 22.
        if (item.isCardStyle()) {
            return computeCardRect(item, scale, exportMode);
        } else {
            int padding = 0;
            if (item.frame.isStampFrame()) {
                padding = item.frame.getStampInset();
            } else {
                if (item.frame.hasPattern()) {
                    padding = FrameRenderer.baseRadius;
                } else {
                    if (item.frame.isBitmapFrame()) {
                        padding = item.frame.getFrameWidth() / 2 - FrameRenderer.baseRadius;
                    } else {
                        if (item.frame.isShadowFrame() && item.frameWidth < 1) {
                            padding = item.frame.getShadowSize();
                        }
                    }
                }
            }

            Rect r = new Rect(item.frameRect());
            r.inset(-padding, -padding);

            r.set(r.left * scale, r.top * scale, r.right * scale, r.bottom * scale);
            return r;
        }
    }

    private void syncEditorRect(ImageItem target) {
        // Skips the capture when the host's editor frame type for this id already equals the
        // item's frame type.
        if (host == null) return;

        int frameId = target.frame.getType();
        if (host.getEditorFrameType(target.id) == frameId) return;

        captureEditorBitmap(target);
    }

    private void applyPhotoAndLayout(ImageItem item, boolean isFrameChanged, Bitmap bitmap) {
        this.applyPhotoBitmap(item, bitmap);
        this.applyRefresh(item, isFrameChanged);
    }

    public void setBitmapWithBundle(Bitmap bitmap, ShapeBundle bundle) {
        // Recycles the kept first bitmap before the new photo is applied.
        ImageItem item = getParam();

        ImageUtils.recycleBitmapArray(new Bitmap[]{item.originalBitmap});
        applyBitmapWithBundle(item, bitmap, bundle);
    }

    private void applyBitmapWithBundle(ImageItem item, Bitmap bitmap, ShapeBundle bundle) {
        // Applies photo and refit, refreshes the card for card style, and re-places a plain
        // picture background by its alpha and center.
        this.applyPhotoWithBundle(item, bitmap, bundle);
        this.applyRefresh(item, true);
        if (this.isCardStyle()) {
            this.refreshCardView(item);
        }

        if (item.background != null) {
            PickerItemBase pickerItem = item.background.getPickerItem();
            if (isPlainParsedItem(pickerItem)) {
                applyRatioItem((ParsedColorItem) pickerItem);
            }
        }
    }

    private void applyRefresh(ImageItem item, boolean refresh) {
        // With refresh false only the plain-frame rect sync runs.
        if (refresh) {
            if (item.frame.isShadowFrame()) {
                item.frameWidth = item.frame.getShadowSize();
            }

            applyLayout(item, false, getWidth(), getHeight());
        }

        refreshRects(item);
    }

    public void resetStickerState() {
        stickerState.reset();
        invalidate();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // On focus gain with FrameBatchHelper.defaultCount at 2, the count moves to 3 and paid
        // flags are cleared, so this runs once each time the count is set to 2.
        if (hasFocus && 2 == FrameBatchHelper.defaultCount) {
            FrameBatchHelper.defaultCount = 3;
            stickerState.reset();
            invalidate();
        }
    }

    public SignatureManager getSignatures() {
        return signatures;
    }

    private int getBatchScale() {
        // Batch exports render at 1×.
        return 1;
    }

    private boolean isBackgroundMode(int pickerType) {
        // Picker type codes: 2 background, 4 frame, 8 matte.
        return pickerType == 2;
    }

    private boolean isFrameMode(int pickerType) {
        return pickerType == 4;
    }

    private boolean isMatteMode(int pickerType) {
        return pickerType == 8;
    }
}
