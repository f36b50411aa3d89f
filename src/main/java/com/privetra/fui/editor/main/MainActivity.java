package com.privetra.fui.editor.main;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.privetra.common.palette.Swatch;
import com.privetra.common.util.FrequencyLimiter;
import com.privetra.common.widget.cardview.CardView;
import com.privetra.common.widget.eatanimate.EatAnimator;
import com.privetra.fui.R;
import com.privetra.fui.biz.process.FilterCallback;
import com.privetra.fui.biz.process.FilterRenderer;
import com.privetra.fui.business.main.bottom.template.color.entity.TMColor;
import com.privetra.fui.bz.bundle.main.ImageBundle;
import com.privetra.fui.bz.bundle.main.ShapeBundle;
import com.privetra.fui.bz.bundle.main.UriBundle;
import com.privetra.fui.bz.bundle.util.LabeledDrawableItem;
import com.privetra.fui.bz.contract.BatchSaveListener;
import com.privetra.fui.bz.contract.EditorView;
import com.privetra.fui.bz.main.batch.BatchPreviewView;
import com.privetra.fui.bz.main.border.FrameRenderer;
import com.privetra.fui.bz.main.bottom.template.entity.Template;
import com.privetra.fui.bz.main.history.HistoryListener;
import com.privetra.fui.bz.main.history.HistoryManager;
import com.privetra.fui.bz.main.history.action.Action;
import com.privetra.fui.bz.main.history.action.ConfigAction;
import com.privetra.fui.bz.main.history.action.ListAction;
import com.privetra.fui.bz.main.history.action.PickerAction;
import com.privetra.fui.bz.main.history.action.RectAction;
import com.privetra.fui.bz.main.history.action.SignatureAction;
import com.privetra.fui.bz.main.history.action.StickerAction;
import com.privetra.fui.bz.pickers.cache.PickerCache;
import com.privetra.fui.bz.pickers.imagepicker.model.SelectedImage;
import com.privetra.fui.bz.pickers.item.NamedColorItem;
import com.privetra.fui.bz.pickers.item.PickerItemBase;
import com.privetra.fui.bz.stamp.StampEditActivity;
import com.privetra.fui.crop.CropBuilder;
import com.privetra.fui.editor.main.bottom.BottomPanel;
import com.privetra.fui.editor.main.bottom.BottomPanelCallback;
import com.privetra.fui.effects.stamp.sticker.signature.SignatureHost;
import com.privetra.fui.effects.stamp.sticker.signature.SignatureStickerManager;
import com.privetra.fui.net.entity.product.ProductManager;
import com.privetra.fui.signature.SignatureController;
import com.privetra.fui.signature.SignatureManager;
import com.privetra.fui.utils.blur.BlurDialog;
import com.privetra.fui.utils.image.ImageSaver;
import com.privetra.fui.utils.prefs.ShowCaseGuide;
import com.privetra.saving.Param;
import com.privetra.saving.Saving;
import com.privetra.saving.SavingSignatureX;
import com.privetra.saving.item.VipItem;
import com.privetra.stamp.edit.StampStorage;
import com.privetra.w_sticker.StickerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The frame editor: MainView with the sticker layer above it, the bottom panel, undo/redo, the
 * batch strip and the save. Opened with a cropped image (CropBuilder.lastBitmap plus the
 * "crop_image_bundle" extra) or a batch ("add_frame_batch_images").
 */
public class MainActivity extends AppCompatActivity implements EditorView, BottomPanelCallback, FilterCallback,
        SignatureHost, HistoryListener, BatchSaveListener, BatchPreviewView.PreviewListener,
        SignatureController.SignatureListener, View.OnClickListener {
    public static final String EXTRA_BATCH_IMAGES = "add_frame_batch_images";
    public static final String EXTRA_SHAPE_BUNDLE = "crop_image_bundle";

    ImageView redo;
    ImageView undo;
    StickerView sticker;
    MainView mMainView;
    ImageView lamp;
    ImageView topLight;

    BottomPanel bottomPanel;
    BatchPreviewView batchPreview;
    private HintPopupController hintController;
    private CardView cardView;
    private ViewGroup filterCover;
    private List<SelectedImage> batchImages = new ArrayList<>();
    private final Map<Integer, Saving> itemConfigs = new HashMap<>();
    private final Map<Integer, Integer> editorFrameTypes = new HashMap<>();
    private int selectedIndex;
    private long selectedSignature;
    private boolean saving;
    private boolean edited;
    private List<Double> filterValues;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        new MainActivity_ViewBinding(this, getWindow().getDecorView());
        cardView = findViewById(R.id.main_card_view);
        filterCover = findViewById(R.id.main_filter_cover);
        redo.setOnClickListener(this);
        undo.setOnClickListener(this);
        lamp.setOnClickListener(this);
        topLight.setOnClickListener(this);
        findViewById(R.id.toggle_square_bg).setOnClickListener(this);

        bottomPanel = new BottomPanel(this);
        bottomPanel.bindFrameData(null, this);
        ((LinearLayout) findViewById(R.id.main_bottom_container)).addView(bottomPanel);

        HistoryManager.getInstance().setListener(this);
        HistoryManager.getInstance().clear();
        SignatureStickerManager.getInstance().addStickerButtons(this, sticker, this);
        PickerCache.getInstance().addToggleSticker(sticker, this);
        openImages(getIntent());
        ShowCaseGuide.getInstance().showMainGuide(this).subscribe();
    }

    /** A batch of two or more images gets the preview strip; otherwise the cropped bitmap is shown. */
    void openImages(Intent intent) {
        List<SelectedImage> images = BatchPreviewView.getImagesFromIntent(intent);
        batchImages = images == null ? new ArrayList<SelectedImage>() : images;
        if (isBatchMode()) {
            batchPreview = new BatchPreviewView(this).setListener(this);
            batchPreview.setupLayout((ViewGroup) mMainView.getParent());
            // the strip shows over the editor's bottom edge; a thumbnail tap switches the picture (onImageSelected)
            batchPreview.setPosition(getResources().getDimensionPixelSize(R.dimen.redo_undo_margin));
            batchPreview.setVisibility(View.VISIBLE);
            batchPreview.selectFirstImage(this, intent);
            // once: the save button saves the whole batch
            batchPreview.createHintObservable().subscribe();
            return;
        }
        ShapeBundle shape = intent.getParcelableExtra(EXTRA_SHAPE_BUNDLE);
        Bitmap bitmap = CropBuilder.lastBitmap;
        if (bitmap != null) {
            mMainView.setPhoto(bitmap, shape);
        }
        // The sliders' defaults are the first filter entry, which undoing the first change returns to.
        bottomPanel.resetSlider();
        if (FrequencyLimiter.tryConsume(FrequencyLimiter.LimitKey.MainScaleHint)) {
            hintController = new HintPopupController(this, mMainView, 500);
            mMainView.post(hintController);
        }
    }

    /** The bottom panel's requests: a custom scene's photo is cropped to the editor's shape (5210) and kept; an edited stamp is placed. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK || data == null) return;
        if (requestCode == 5400) {
            CropBuilder.startCropAspect(this, data.getData(), requestCode, Math.max(1, mMainView.getWidth()), Math.max(1, mMainView.getHeight()));
        } else if (requestCode == 5210) {
            bottomPanel.handleCropResult(data);
        } else if (requestCode == 17000) {
            // the edited stamp goes onto the sticker layer
            addSticker(new NamedColorItem(data.getStringExtra("ret_image")));
        }
    }

    @Override
    public void onBackPressed() {
        if (hintController != null && hintController.dismissHint()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.undo) {
            applyHistory(HistoryManager.getInstance().undo());
        } else if (id == R.id.redo) {
            applyHistory(HistoryManager.getInstance().redo());
        } else if (id == R.id.lamp) {
            // The lamp lights the photo up (its highlight border) or turns it off.
            mMainView.setHasMatte(!mMainView.getParam().hasMatte);
        } else if (id == R.id.toggle_square_bg) {
            mMainView.toggleShaderBackground();
        } else if (id == R.id.top_light) {
            save();
        }
    }

    void applyHistory(Action action) {
        if (action instanceof RectAction) {
            mMainView.applySnapshotEvent((RectAction) action);
        } else if (action instanceof StickerAction) {
            mMainView.applyStickerUpdate((StickerAction) action);
        } else if (action instanceof SignatureAction) {
            mMainView.applySignatureUpdate((SignatureAction) action);
        } else if (action instanceof PickerAction) {
            PickerAction p = (PickerAction) action;
            mMainView.applyPickerItemAt(p.getId(), p.getPicker(), p.getType());
        } else if (action instanceof ConfigAction) {
            mMainView.applyFrameItem(((ConfigAction) action).getId(), ((ConfigAction) action).getConfig());
        } else if (action instanceof ListAction) {
            filterValues = mMainView.getParam().filters;
            filterValues.clear();
            filterValues.addAll(((ListAction) action).getValues());
            setResultBitmap(FilterRenderer.applyFilters(filterValues, getOriginImage()));
        }
    }

    /** Saves every image (one, or each of the batch) through ImageSaver. */
    void save() {
        if (saving) return;
        saving = true;
        mMainView.saveStickerIds();
        ImageSaver.saveSavings(this, mMainView, this, ContextCompat.getColor(this, R.color.colorAccent));
    }

    @Override
    public boolean onSaveImageFinish(List<Saving> savings, List<ImageBundle> bundles) {
        saving = false;
        // A failed save hands over nulls and leaves the edits unsaved.
        if (savings == null) {
            return false;
        }
        edited = false;
        setResult(RESULT_OK);
        return true;
    }

    @Override
    public void onStateChanged(boolean canRedo, boolean nearFull) {
        redo.setEnabled(canRedo);
        undo.setAlpha(nearFull ? 0.5f : 1f);
    }

    @Override
    protected void onDestroy() {
        HistoryManager.getInstance().setListener(null);
        super.onDestroy();
    }

    public EatAnimator getEatAnimator() {
        return null;
    }

    // ---- BatchPreviewView.PreviewListener
    @Override
    public boolean isReady() {
        return !saving && mMainView != null;
    }

    @Override
    public void onImageSelected(int index, Uri uri, Bitmap bitmap, ShapeBundle ratio) {
        selectedIndex = index;
        filterValues = mMainView.setImageData(index, uri, bitmap, ratio).targetValues;
        sticker.setCurrentIndex(index);
        mMainView.getSignatures().setApplyIndex(index);
    }

    // ---- EditorView
    @Override public void updateItem(int position, UriBundle bundle, int value) { onEditorBitmap(position, bundle, value); }
    @Override public void drawOverlay(Canvas canvas) { }
    @Override public void logMessage(String message) { }
    @Override public boolean isBusy() { return saving; }
    @Override public int getColorAt(int index) { return 0; }
    @Override public boolean isEmpty() { return CropBuilder.lastBitmap == null && batchImages.isEmpty(); }
    @Override public Swatch getLayer(int index) { return batchPreview == null ? null : batchPreview.getItemData(index); }
    @Override public CardView getCardView() { return cardView; }
    @Override public boolean canUndo() { return isBatchMode(); }
    @Override public int getCount() { return Math.max(1, batchImages.size()); }
    @Override public int getLayerIndex(int value) { return value; }
    @Override public void invalidateMainView() { mMainView.invalidate(); }
    @Override public int getSelectedIndex() { return selectedIndex; }
    @Override public void selectIndex(int index) { selectedIndex = index; sticker.setCurrentIndex(index); }
    @Override public boolean hasSelection() { return selectedSignature != 0; }
    @Override public int getStickerCount() { return sticker.getStickers().size(); }
    @Override public StickerView getStickerView() { return sticker; }
    @Override public boolean isEdited() { return edited; }
    @Override public boolean isSaving() { return saving; }
    @Override public boolean isLocked() { return saving; }
    /** The image stickers and signatures are narrowed to when their toggle is switched. */
    @Override public int getMode() { return isBatchMode() ? selectedIndex : Param.APPLY_TO_ALL; }
    @Override public int getPanelHeight() { return bottomPanel == null ? 0 : bottomPanel.getHeight(); }
    @Override public boolean isPanelOpen() { return false; }
    @Override public boolean isPreviewing() { return false; }
    @Override public boolean isBatchMode() { return batchImages.size() > 1; }
    @Override public boolean isExporting() { return saving; }
    @Override public boolean isPhotoHidden() { return false; }
    @Override public void onContentChanged() { edited = true; }
    @Override public void recordTouch(String label) { }
    @Override public void onSavingItem(int id) { }
    @Override public int getSignatureIndex() { return getMode(); }
    @Override public Saving getItemConfig(int id) { return itemConfigs.get(id); }
    /** A saved picture that holds a paid item the user may not use (MainView's pay flags) carries the watermark under the photo. */
    @Override public void drawWatermark(Canvas canvas) {
        if (mMainView.resetTouch()) FrameRenderer.drawWatermark(this, canvas, mMainView.getPhotoRect(), mMainView.getParam().bgColor);
    }
    @Override public boolean isCropping() { return false; }
    @Override public int getCardExportMode() { return 0; }
    @Override public int getShowAreaHeight() { return Math.max(1, mMainView.getHeight()); }
    @Override public boolean isAnimationRunning() { return false; }
    @Override public void onEditorBitmap(int id, UriBundle bundle, int frameType) { editorFrameTypes.put(id, frameType); }
    @Override public int getEditorFrameType(int id) { Integer t = editorFrameTypes.get(id); return t == null ? -1 : t; }

    // ---- BottomPanelCallback
    /** BottomPanel's custom scene, after its product check, asks for a picked photo (request 5400, pick type 7). */
    @Override public void openPicker(int requestCode, int pickType) {
        CropBuilder.startPicker(this, CropBuilder.createBatchPickerIntent().putExtra("pick_mode_key", 2).putExtra("pick_type_key", pickType), requestCode);
    }
    /** A frame, background or matte is applied whatever the product check answers, and marked paid (MainView.setTouchFlag) when it is a paid item the user may not use, as DialogUtil.updatePayState marks a recipe's. */
    @Override public void applyFrameItem(int pos, LabeledDrawableItem item, boolean fromUser) {
        mMainView.setTouchFlag(1, isRefused(BottomPanel.toFrameTypeId(item.resId)));
        mMainView.applyFrameItem(pos, item);
    }
    @Override public void updatePickerItem(int pos, PickerItemBase item, int resultCode, boolean needLoadAll) {
        mMainView.setTouchFlag(resultCode, isRefused(BottomPanel.getItemCategoryKey(item)));
        mMainView.applyPickerItemAt(pos, item, resultCode);
    }
    private static boolean isRefused(int productType) {
        return ProductManager.getInstance().isTypeOnSale(productType) && !ProductManager.getInstance().canUse(productType);
    }
    @Override public void updateItems(int pos, List<? extends VipItem> items) { }
    /** The first category row opens its panel: frames, backgrounds, mattes, the sticker and text popups, the filter sliders; "Palette" cycles the photo's colour row. */
    @Override public void onMainItemSelected(PendingAction action) {
        if (action.actionType == R.string.main_bottom_first_category_template) bottomPanel.refreshSecondCategory();
        else if (action.actionType == R.string.main_bottom_first_category_frame) bottomPanel.fillFrameCategories();
        else if (action.actionType == R.string.main_bottom_first_category_bg) bottomPanel.fillBackgroundCategories(2);
        else if (action.actionType == R.string.main_bottom_first_category_matte) bottomPanel.fillBackgroundCategories(8);
        else if (action.actionType == R.string.main_bottom_first_category_sticker) bottomPanel.showSecondPopup();
        else if (action.actionType == R.string.main_bottom_first_category_signature) bottomPanel.showBottomPopup();
        else if (action.actionType == R.string.main_bottom_second_category_others_edit) bottomPanel.showSliderAt(selectedIndex, mMainView.getParam().filters);
        else if (action.actionType == R.string.palette_toggle) mMainView.cycleShapeMode();
    }
    @Override public void applyColor(TMColor color) { mMainView.applyTemplateColor(color); }
    @Override public void applyTemplate(Template template) { mMainView.applyTemplate(template); }
    /** "Edit" on a kept stamp (a custom JPEG sticker, BottomPanel's long-press menu) opens it in the stamp editor. */
    @Override public void editStamp(NamedColorItem item) { StampEditActivity.launch(this, StampStorage.getStamp(item.getItemId())); }
    /** A template tapped in the panel (BottomPanel.onTemplateClicked) is applied; tapped again it is applied anew. */
    @Override public void selectTemplate(Template template) { applyTemplate(template); }
    /** A sticker clicked in the panel (BottomPanel.onPickerClicked) goes onto the sticker layer. */
    @Override public void addSticker(NamedColorItem item) { sticker.addSticker(PickerCache.getInstance().createSpec(item, 0)); }
    /** A selected background texture or scene tapped again (BottomPanel.handleRangeEvent) opens its blur slider. */
    @Override public boolean showBlurSlider(int position, int productType) {
        BlurDialog.showBlurDialog(this, position, productType, new BlurDialog.BlurCallback() {
            // every radius the slider reaches is previewed, so the committed one is already shown
            @Override public void onBlurCommitted(int blurRadius) { }
            @Override public void onBlurPreview(int blurRadius) { mMainView.applyBlurRadius(blurRadius); }
        });
        return true;
    }
    /** The panel's selection for a colour type (1 frame, 2 background, 4 frame colour, 8 matte) is the current image's index of it. */
    @Override public int getIndexByType(int pos) { return mMainView.getIndexByType(pos); }
    /** The matte category's "Matte" button (BottomPanel.onMatteClicked) turns the matte off or back on. */
    @Override public void toggleMatte() { mMainView.toggleMatteMode(); }
    @Override public boolean isEditorReady() { return isReady(); }
    @Override public void refresh() { mMainView.invalidate(); sticker.invalidate(); }

    // ---- StateStore: the text-signature panel edits the signature with this id
    private SignatureManager signatures() { return mMainView.getSignatures(); }
    @Override public int toggleSignatureBackground(long id) { return signatures().toggleItemBackground(id); }
    @Override public void setSignatureScale(long id, int progress) { signatures().setItemScale(id, progress); }
    @Override public void setSignatureFont(long id, String typeface) { signatures().setItemFont(id, typeface); }
    @Override public void setSignatureApplyAll(long id, boolean all) { signatures().setItemToggleOn(id, all, selectedIndex); }
    @Override public boolean setSignatureColor(long id, boolean bg, int color) { return signatures().setItemColor(id, bg, color); }
    @Override public void cycleSignatureStrokeColor(long id) { SignatureController c = signatures().findItem(id); if (c != null) c.cycleStrokeColor(); }
    @Override public void setSignatureShadow(long id, int progress) { signatures().setItemShadow(id, progress); }
    @Override public void toggleSignatureVertical(long id) { signatures().toggleItemVertical(id); }
    @Override public void setSignatureAlpha(long id, int progress) { signatures().setItemAlpha(id, progress); }
    @Override public void toggleSignatureSkew(long id) { signatures().toggleItemSkew(id); }
    @Override public void toggleSignatureBold(long id) { signatures().toggleItemBold(id); }
    @Override public void editSignatureText(long id) { signatures().editItemText(id); }
    @Override public void deleteSignature(long id) { HistoryManager.getInstance().removeSignature(id); signatures().removeItem(id); }
    @Override public String getSignatureContent(long id) { return signatures().getContent(id); }
    /** The panel's "add": a new text signature on the current image. */
    @Override public int addSignature() { signatures().addNewItem((ViewGroup) mMainView.getParent(), getMode(), this); return signatures().getItemCount(); }
    @Override public void closeSignaturePanel() { bottomPanel.dismissPopups(); }
    @Override public void loadLastSaving() { mMainView.loadSaving(BottomPanel.loadSaving(this)); }

    // ---- FilterCallback
    @Override public Rect getPhotoRect() { return mMainView.getPhotoRect(); }
    @Override public Bitmap getOriginImage() { return mMainView.getOriginImage(); }
    @Override public ViewGroup getFilterCoverRoot() { return filterCover; }
    @Override public int getBitmapShape() { return mMainView.getBitmapShape(); }
    @Override public void setResultBitmap(Bitmap bitmap) { mMainView.replacePhotoBitmap(bitmap); }
    /** The slider values become the current image's filters, which the save renders. */
    @Override public void setResultValues(List<Double> values) {
        filterValues = mMainView.getParam().filters;
        filterValues.clear();
        filterValues.addAll(values);
        HistoryManager.getInstance().addValues(values);
    }

    // ---- SignatureController.SignatureListener
    @Override public void onColorPicked(int colorId, SavingSignatureX param) { }
    @Override public void onSignatureSelected(SavingSignatureX param) { selectedSignature = param == null ? 0 : param.id; }
    @Override public void onLastTouchChanged(long lastTouch, boolean forceUpdate) { mMainView.updateSignatureTouch(lastTouch, forceUpdate); }
    @Override public void onSignatureTouchEnd(SavingSignatureX param) { HistoryManager.getInstance().pushAction(new SignatureAction(param)); }
    @Override public void onInteractionEnd() { selectedSignature = 0; }
}
