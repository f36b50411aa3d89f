/*
 * Hosts the editor's bottom controls: a first-category strip, a row of second-category buttons, a
 * horizontal item list backed by BottomPanelAdapter, a TemplatePanel added on first layout, and
 * three popups (signature, picker, slider). bindFrameData stores the callback and loads every item
 * list. fillFrameCategories and fillBackgroundCategories join several lists into one adapter list
 * and tag each button with the position where its list starts, so tapping a button scrolls the
 * list and scrolling the list highlights the matching button. Item taps pass through a chain of
 * handlers and a product access check before reaching the callback. bindFrameData must run before
 * the view is attached, because onAttachedToWindow and the first layout both call the callback.
 */
package com.privetra.fui.editor.main.bottom;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dant.centersnapreyclerview.CenterLayoutManagerH;
import com.privetra.common.graphics.Size;
import com.privetra.common.tool.AssetUtil;
import com.privetra.common.tool.ImageUtils;
import com.privetra.common.util.AppUtils;
import com.privetra.common.util.DisplayUtil;
import com.privetra.common.util.FileUtils;
import com.privetra.common.util.FrequencyLimiter;
import com.privetra.common.util.PersistUtil;
import com.privetra.common.util.ViewGroupAnimator;
import com.privetra.common.util.toast.ToastUtils;
import com.privetra.common.widget.popup.FilterPopup;
import com.privetra.common.widget.popup.PickerPopup;
import com.privetra.common.widget.popup.SignaturePopup;
import com.privetra.fui.R;
import com.privetra.fui.bz.bundle.main.BundleData;
import com.privetra.fui.bz.bundle.util.LabeledDrawableItem;
import com.privetra.fui.editor.main.PendingAction;
import com.privetra.fui.biz.main.bottom.template.TemplatePanel;
import com.privetra.fui.business.main.bottom.template.color.entity.ColorRange;
import com.privetra.fui.business.main.bottom.template.color.entity.TMCategory;
import com.privetra.fui.business.main.bottom.template.color.entity.TMColor;
import com.privetra.fui.bz.main.bottom.template.entity.RecTemplate;
import com.privetra.fui.bz.main.bottom.template.entity.Template;
import com.privetra.fui.bz.main.bottom.template.entity.TemplateStore;
import com.privetra.fui.border.main.frame.FrameFilter;
import com.privetra.fui.border.main.frame.FrameTypes;
import com.privetra.fui.border.main.frame.Type;
import com.privetra.fui.bz.pickers.cache.PickerCache;
import com.privetra.fui.bz.pickers.item.ColorItem;
import com.privetra.fui.bz.pickers.item.CustomSceneItem;
import com.privetra.fui.bz.pickers.item.GradientItem;
import com.privetra.fui.bz.pickers.item.NamedColorItem;
import com.privetra.fui.bz.pickers.item.ParsedColorItem;
import com.privetra.fui.bz.pickers.item.PhotoItem;
import com.privetra.fui.bz.pickers.item.PickerItemBase;
import com.privetra.fui.bz.pickers.item.RatioItemGroup;
import com.privetra.fui.bz.pickers.item.ShaderItem;
import com.privetra.fui.bz.pickers.item.SortColorItem;
import com.privetra.fui.bz.pickers.item.SpecialSceneItem;
import com.privetra.fui.biz.process.FilterCallback;
import com.privetra.fui.bz.social.list.FastScrollLinearLayoutManager;
import com.privetra.fui.bz.social.model.TemplateList;
import com.privetra.fui.bz.contract.StateStore;
import com.privetra.fui.splash.welcome.WelcomeFlow;
import com.privetra.fui.data.MaterialRepository;
import com.privetra.fui.net.entity.product.ProductManager;
import com.privetra.fui.pay.limit.LimitChecker;
import com.privetra.fui.resmanage.ResManageRecruiter;
import com.privetra.fui.utils.FilePaths;
import com.privetra.fui.utils.PopupHelper;
import com.privetra.fui.utils.UiHelper;
import com.privetra.fui.utils.prefs.AppPreferences;
import com.privetra.saving.Saving;
import com.privetra.saving.SavingSignatureX;
import com.privetra.saving.item.SelectableItem;
import com.privetra.saving.item.VipItem;
import com.privetra.track.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Also acts as the StateStore and FilterCallback for its own popups. Almost every override
 * forwards to the BottomPanelCallback and returns a neutral value while none is bound.
 */
public class BottomPanel extends LinearLayout implements StateStore, FilterCallback {

    private BottomPanelAdapter bottomAdapter;
    private SignaturePopup wavePopup;
    private PickerPopup secondPopup;
    /**
     * Built as a field initializer, so it exists before initViews runs; the other two popups are
     * created in initViews.
     */
    private final FilterPopup sliderPopup = new FilterPopup(2);
    private BottomPanelCallback callback;
    /**
     * Frame lists filled by loadFrameLists. They stay null until bindFrameData runs, and
     * findIndexByType cannot run before then.
     */
    private List<VipItem> jianyueFrames;
    private List<VipItem> juanzhouFrames;
    private List<VipItem> otherFrames;
    private List<VipItem> wukuangFrames;
    private List<VipItem> qitaFrames;
    private List<VipItem> lvlinFrames;
    private List<VipItem> shimuFrames;
    /**
     * Background item lists assigned in bindFrameData. handleDeleteEvent and onSpecialSceneLoaded
     * read and change sceneItems directly.
     */
    private List<SortColorItem> textureItems;
    private List<VipItem> pureColorItems;
    private List<SortColorItem> shaderItems;
    private List<SortColorItem> sceneItems;
    private List<SortColorItem> suitSceneItems;
    /**
     * Template panel items in display order: the recommended templates first, then the colors of
     * each category. loadCategories appends to it, so onTemplateLoaded clears it before reloading.
     */
    private final List<SelectableItem> allItems = new ArrayList<>();
    private LinearLayout secondCategoryLayout;
    private TemplatePanel templatePanel;
    /**
     * One ColorRange per button in the template view. Its position value is where that category
     * starts in the template panel, counting the template store's entries first.
     * updateSecondCategoryIndex and onSecondCategoryClicked read that value.
     */
    private final List<ColorRange> categoryEntries = new ArrayList<>();
    /**
     * Can be null; loadCategories then counts the store as 0 entries.
     */
    private TemplateStore templateList = MaterialRepository.getInstance().getTemplateConfig();
    /**
     * Shared by every category button so that the buttons split the row width equally. wrapParams
     * is shared by the dividers.
     */
    private final LinearLayout.LayoutParams weightParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
    private final LinearLayout.LayoutParams wrapParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
    private final ClickListener clickListener = new ClickListener();
    private final ScrollListener scrollListener = new ScrollListener();
    private RecyclerView customList;
    /**
     * Width of one list cell in pixels. Dividing the view width by it gives how many cells fit on
     * screen; both computeScrollTarget and ScrollListener use this count.
     */
    private final int cellWidth = (int) getContext().getResources().getDimension(R.dimen.main_bottom_cell_width);
    /**
     * True while a SpecialSceneItem.loadAsync call is pending. handleSpecialSceneEvent checks it
     * so that only one load runs at a time.
     */
    private boolean pickerShowing;
    // Static: MaterialRepository keeps the same TMColor objects for every panel. TMColor keeps
    // Object's equals, so membership is by identity.
    private static final Set<TMColor> shiftedColors = Collections.newSetFromMap(new WeakHashMap<TMColor, Boolean>());
    /**
     * Generation counter for template scroll subscriptions. Each bindScrollListener call
     * increments it, and older subscriptions end at their next emission because their captured
     * value no longer matches.
     */
    private int scrollBinding;
    /**
     * Guards the adapter subscriptions so they are made once, even though the view can be attached
     * several times.
     */
    private boolean adapterEventsBound;
    private boolean popupEventsBound;

    private final LinearLayoutManager fastLayoutManager = new FastScrollLinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);

    /**
     * Runs initViews before any callback exists, so nothing in the setup path may touch the
     * callback.
     */
    public BottomPanel(Context context) {
        super(context);
        initViews(context);
    }

    /**
     * Inflates the layout into this view with attachToRoot set, so the findViewById calls after it
     * can see the children. It then builds the list, the two popups, the template categories and
     * the first-category strip.
     */
    private void initViews(Context context) {
        final LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.activity_main_bottom_panel, this, true);
        setOrientation(LinearLayout.VERTICAL);
        secondCategoryLayout = findViewById(R.id.second_category);
        customList = findViewById(R.id.hlvCustomList);
        // Horizontal LinearLayoutManager; ScrollListener and computeScrollTarget cast the list's
        // manager to this type.
        LinearLayoutManager lm = new LinearLayoutManager(context);
        lm.setOrientation(LinearLayoutManager.HORIZONTAL);
        customList.setLayoutManager(lm);
        bottomAdapter = new BottomPanelAdapter();
        customList.setAdapter(bottomAdapter);
        secondPopup = new PickerPopup(context, 2);
        wavePopup = new SignaturePopup(context, 2);
        loadCategories();
        initFirstCategory();
    }

    /**
     * Builds categoryEntries and allItems together, so each entry's start position is the number
     * of panel items before it. Example: a store of 3, two recommended templates, and then a
     * category of 4 colors gives starts of 0 for mine, 3 for other, 5 for that category and 9 for
     * the next one. Nothing is added when the repository has no categories.
     */
    private void loadCategories() {
        final List<TMCategory> all = MaterialRepository.getInstance().getTmCategories();
        if (all == null) {
            return;
        }
        int size = templateList == null ? 0 : templateList.size();
        // The mine entry always starts at position 0. updateSecondCategoryIndex therefore always
        // finds an entry for any non-negative position.
        categoryEntries.add(new ColorRange(29500, 0, R.string.main_bottom_second_category_template_mine));

        List<RecTemplate> items = MaterialRepository.getInstance().getRecTemplates();
        // The other entry is added only when recommended templates exist; otherwise categories
        // follow mine directly.
        if (!AppUtils.isEmpty(items)) {
            categoryEntries.add(new ColorRange(29000, size + allItems.size(),
                    R.string.main_bottom_second_category_template_other));
            allItems.addAll(items);
        }

        for (TMCategory category : all) {
            // A null category gets no entry and adds no items.
            if (category == null) {
                continue;
            }
            categoryEntries.add(new ColorRange(category.id, size + allItems.size()));
            int start = category.id;
            for (TMColor tmColor : category.item) {
                if (tmColor == null) {
                    continue;
                }
                // Color ids are shifted in place by the category id, and the result is used as the
                // product type in setIsVIPItemOrNot. For example, category 5100 with color 3
                // becomes 5103. The objects are mutated, so each instance is shifted only once.
                if (shiftedColors.add(tmColor)) {
                    tmColor.id += start;
                }
            }
            // The whole item list is added, including null colors skipped above, so those nulls
            // still take positions.
            allItems.addAll(category.item);
        }
    }

    /**
     * Eight first-level actions; the first starts selected. The last four are built with
     * disableAnimation.
     */
    private void initFirstCategory() {
        final List<PendingAction> categories = new ArrayList<>();
        categories.add(new PendingAction(R.string.main_bottom_first_category_template));
        categories.add(new PendingAction(R.string.main_bottom_first_category_frame));
        categories.add(new PendingAction(R.string.main_bottom_first_category_bg));
        categories.add(new PendingAction(R.string.main_bottom_first_category_matte));
        categories.add(new PendingAction(R.string.main_bottom_first_category_sticker).disableAnimation());
        categories.add(new PendingAction(R.string.main_bottom_first_category_signature).disableAnimation());
        categories.add(new PendingAction(R.string.main_bottom_second_category_others_edit).disableAnimation());
        categories.add(new PendingAction(R.string.palette_toggle).disableAnimation());
        categories.get(0).isSelected = true;

        RecyclerView categoryList = findViewById(R.id.first_category);
        final CategoryAdapter categoryAdapter = new CategoryAdapter(categories);
        // A click centers the tapped entry and forwards it to the callback. Selection events are
        // handed back to the adapter through refreshFirstCategory.
        categoryAdapter.getClickSubject()
                .subscribe(p -> selectFirstCategory(categoryList, p));
        categoryAdapter.getSelectSubject()
                .subscribe(p -> refreshFirstCategory(categoryAdapter, categoryList, p));
        categoryList.setAdapter(categoryAdapter);
        categoryList.setLayoutManager(new CenterLayoutManagerH(getContext()));
    }

    private void selectFirstCategory(RecyclerView categoryList, PendingAction p) {
        // p.extra is used as the adapter position to scroll to. The scroll happens even when no
        // callback is bound.
        categoryList.getLayoutManager().smoothScrollToPosition(categoryList, new RecyclerView.State(), p.extra);
        // Reads the field into a local once, so the null check and the call see the same
        // reference.
        final BottomPanelCallback callback = this.callback;
        if (callback == null) {
            return;
        }
        callback.onMainItemSelected(p);
    }

    private static void refreshFirstCategory(CategoryAdapter categoryAdapter, RecyclerView categoryList,
            Pair<Integer, Boolean> p) {
        categoryAdapter.scheduleSelectUpdate(categoryList, p);
    }

    /**
     * Runs from the first global layout, when the list parent already has a height;
     * createTemplatePanel uses that height for its thumbnail size.
     */
    private void attachTemplatePanel() {
        final ViewGroup hlvList = findViewById(R.id.horizon_scroll_list_parent);
        FrameLayout.LayoutParams categoryParams =
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        categoryParams.gravity = Gravity.BOTTOM;
        templatePanel = createTemplatePanel(hlvList, categoryParams);
    }

    /**
     * Wires the three click streams to the callback, sizes thumbnails from the parent height, and
     * adds the panel as a bottom-aligned child. VIP flags are set before the items are handed over
     * so that the first binding already shows them. Scroll tracking starts one second later.
     */
    private TemplatePanel createTemplatePanel(ViewGroup hlvList, FrameLayout.LayoutParams categoryParams) {
        final TemplatePanel list = new TemplatePanel(hlvList.getContext());
        list.getColorClicked()
                .subscribe(this::onColorClicked);
        list.getImageClicked()
                .subscribe(this::onTemplateClicked);
        list.getImageReClicked()
                .subscribe(this::onTemplateReClicked);
        list.setItemSize(createThumbSize(hlvList.getHeight()));
        categoryParams.gravity = Gravity.BOTTOM;
        hlvList.addView(list, categoryParams);
        setIsVIPItemOrNot(allItems);
        list.addItems(allItems);
        list.setStore(templateList);
        postDelayed(() -> bindScrollListenerLater(list), 1000);
        return list;
    }

    /**
     * A single tap on a color applies it. A tap on a template selects it, and a repeat tap applies
     * it.
     */
    private void onColorClicked(TMColor color) {
        callback.applyColor(color);
    }

    private void onTemplateClicked(Template p) {
        callback.selectTemplate(p);
    }

    private void onTemplateReClicked(Template p) {
        callback.applyTemplate(p);
    }

    private void bindScrollListenerLater(TemplatePanel list) {
        bindScrollListener(list);
    }

    /**
     * Ignored until the template panel has been created on first layout.
     */
    public void setDataSelectedAndNotifyBlind(VipItem baseTemplate) {
        if (templatePanel == null) {
            return;
        }
        templatePanel.setDataSelectedAndNotifyBlind(baseTemplate);
    }

    /**
     * preIndex starts at 0, matching the mine button that refreshSecondCategory highlights by
     * default. The takeWhile stops this subscription once a later call has raised scrollBinding.
     */
    private void bindScrollListener(TemplatePanel list) {
        final AtomicInteger preIndex = new AtomicInteger(0);
        final int binding = ++scrollBinding;
        list.getScroll()
                .takeWhile(p -> binding == scrollBinding)
                .subscribe(p -> updateSecondCategoryIndex(preIndex, p));
    }

    /**
     * Scans entries from last to first; the first one whose start is not after the scrolled
     * position is the current category. Example: starts 0, 3, 5, 9 and position 7 give index 2.
     * Buttons are recolored only when the index changes, and a position below every start leaves
     * them unchanged.
     */
    private void updateSecondCategoryIndex(AtomicInteger preIndex, Integer currentPosition) {
        for (int i = categoryEntries.size() - 1; i >= 0; i--) {
            ColorRange colorRange = categoryEntries.get(i);
            if (colorRange.endIndex > currentPosition) {
                continue;
            }
            if (preIndex.get() != i) {
                preIndex.set(i);
                setSecondItemsColor(i);
            }
            break;
        }
    }

    /**
     * The width is the screen width divided by callback.getCount(), computed in float, multiplied
     * by h and truncated to int. The callback must already be bound.
     */
    private Size createThumbSize(int h) {
        float cellWidth = (float) DisplayUtil.screenWidth / callback.getCount();
        int w = (int) (cellWidth * h);
        return new Size(w, h);
    }

    /**
     * Returns a distinct negative code for each failed precondition, checked in order: -1 no
     * template, -2 invalid bitmap, -3 list parent missing or detached, -4 invalid size, -5 no
     * template panel, -6 thumbnail not saved. Otherwise it returns whatever
     * templatePanel.addTemplate returns. The thumbnail is sized from the parent's current height,
     * so the parent must be attached and laid out.
     */
    public int saveTemplateThumb(Bitmap currentDisplay, Template item) {
        if (item == null) {
            return -1;
        }
        if (!ImageUtils.isValidBitmap(currentDisplay)) {
            return -2;
        }
        final ViewGroup hlvParent = findViewById(R.id.horizon_scroll_list_parent);
        if (hlvParent == null || !hlvParent.isAttachedToWindow()) {
            return -3;
        }
        Size size = createThumbSize(hlvParent.getHeight());
        if (!size.isValid()) {
            return -4;
        }
        if (templatePanel == null) {
            return -5;
        }
        if (!item.saveThumb(currentDisplay, size)) {
            return -6;
        }
        return templatePanel.addTemplate(item);
    }

    public void resetSlider() {
        if (sliderPopup == null) {
            return;
        }
        sliderPopup.resetFilter();
    }

    public void collectSliderValues(List<Double> values) {
        if (sliderPopup == null) {
            return;
        }
        sliderPopup.collectValues(values);
    }

    private int currentHeight;
    public int getCurrentHeight() {
        return currentHeight;
    }
    public void setCurrentHeight(int currentHeight) {
        this.currentHeight = currentHeight;
    }

    /**
     * Shows the signature popup on its own by dismissing the slider and picker popups first. Does
     * nothing when the signature popup is already showing.
     */
    public void showBottomPopup() {
        if (wavePopup == null) {
            return;
        }
        if (wavePopup.isShowing()) {
            return;
        }
        if (sliderPopup != null) {
            sliderPopup.dismiss();
        }
        if (secondPopup != null) {
            secondPopup.dismiss();
        }
        wavePopup.show(this);
    }

    /**
     * The hint toast appears 800 ms later, and only when FrequencyLimiter grants that key. VIP
     * flags are refreshed just before showing so that sale changes show up.
     */
    public void showSecondPopup() {
        if (FrequencyLimiter.tryConsume(FrequencyLimiter.LimitKey.StampQRCodeCreateHint)) {
            postDelayed(BottomPanel::showFullFeatureToast, 800);
        }
        setVIPItemOrNot(secondPopup.getItems());
        // Anchored to the parent view, which must exist; the cast fails if the parent is not a
        // View.
        secondPopup.show(((View) getParent()));
    }

    private static void showFullFeatureToast() {
        ToastUtils.show(R.string.sticker_full_feature);
    }

    /**
     * Rebuilds the template-view buttons from categoryEntries. It returns early when the template
     * panel is already visible, so repeated calls do not rebuild the row. Every button except mine
     * is followed by a divider, and the first button is highlighted afterwards.
     */
    public void refreshSecondCategory() {
        if (templatePanel != null && templatePanel.getVisibility() == View.VISIBLE) {
            return;
        }
        hideSecondPanel();
        secondCategoryLayout.removeAllViews();
        for (ColorRange entry : categoryEntries) {
            // addSecondItem passes null lists, so these buttons carry their string id as the tag
            // rather than a position. The lambda reads the entry instead.
            addSecondItem(entry.cycle, v -> onSecondCategoryClicked(entry, v), weightParams);
            if (entry.cycle == R.string.main_bottom_second_category_template_mine) {
                continue;
            }
            addDivider();
        }
        ViewGroupAnimator.show(templatePanel);

        selectDefaultSecondItem();
    }

    /**
     * A tap on the already highlighted button is ignored. Mine is highlighted only when the panel
     * has templates. Moving to a button further right adds the panel's visible item count to the
     * target. Example: start 9 with 5 visible gives a target of 14. When no button is highlighted
     * the index is negative and nothing is added.
     */
    private void onSecondCategoryClicked(ColorRange entry, View v) {
        if (v.isSelected()) {
            return;
        }
        int preSecondItemIndex = getSelectedSecondItemsIndex();
        if (entry.cycle == R.string.main_bottom_second_category_template_mine) {
            if (!templatePanel.isEmpty()) {
                setSecondItemsColor(v);
            }
        } else {
            setSecondItemsColor(v);
        }
        int index = entry.endIndex;
        if (preSecondItemIndex >= 0 && indexOfSecondItem(v) > preSecondItemIndex) {
            index += templatePanel.getHorizonItemCount();
        }
        templatePanel.smoothScrollToPosition(index);
    }

    /**
     * Joins the seven frame lists into one adapter list in button order. positions receives each
     * button's start, and ScrollListener uses those values. clickListener's index is reset to 0 to
     * match the default highlight of the first button. The final 1 is the type passed to
     * notifyItemsChanged.
     */
    public void fillFrameCategories() {
        hideSecondPanel();
        secondCategoryLayout.removeAllViews();
        final ArrayList<VipItem> allItems = new ArrayList<>();
        final ArrayList<Integer> positions = new ArrayList<>();
        clickListener.setIndex(0);
        addCategoryButton(allItems, jianyueFrames, positions, R.string.main_bottom_second_category_frame_jianyue, clickListener, weightParams);
        addDivider();
        addCategoryButton(allItems, shimuFrames, positions, R.string.main_bottom_second_category_frame_shimu, clickListener, weightParams);
        addDivider();
        addCategoryButton(allItems, wukuangFrames, positions, R.string.main_bottom_second_category_frame_wukuang, clickListener, weightParams);
        addDivider();
        addCategoryButton(allItems, juanzhouFrames, positions, R.string.main_bottom_second_category_frame_juanzhou, clickListener, weightParams);
        addDivider();
        addCategoryButton(allItems, lvlinFrames, positions, R.string.main_bottom_second_category_frame_lvlin, clickListener, weightParams);
        addDivider();
        addCategoryButton(allItems, qitaFrames, positions, R.string.main_bottom_second_category_frame_qita, clickListener, weightParams);
        addDivider();
        // May be null when the button row is missing; the hint callback is attached only to a real
        // button.
        final SelectNotifyText button = addCategoryButton(allItems, otherFrames,
                positions, R.string.main_bottom_second_category_others_frame, clickListener, weightParams);
        if (button != null) {
            button.setCallback(p -> showMoreFrameHint(p));
        }
        // Sets each frame's VIP flag from its frame product type before the adapter binds it.
        markVipFrames(allItems, BottomPanel::getItemKey);
        scrollListener.setPositions(positions);
        selectDefaultSecondItem();

        notifyItemsChanged(allItems, 1);
    }

    private void showMoreFrameHint(boolean p) {
        if (p) {
            ToastUtils.showIn(getContext(), R.string.more_frame_at_bg_hint);
        }
    }

    private static int getItemKey(VipItem item) {
        return getItemType(item);
    }

    /**
     * TMColor uses its id, already shifted by its category id in loadCategories. RecTemplate uses
     * its productType. Every other item type is left unchanged.
     */
    private static void setIsVIPItemOrNot(List<SelectableItem> allItems) {
        if (allItems == null || allItems.isEmpty()) {
            return;
        }
        final ProductManager productManager = ProductManager.getInstance();
        for (SelectableItem item : allItems) {
            if (item instanceof TMColor) {
                TMColor tmColor = ((TMColor) item);
                tmColor.isVIP = productManager.isTypeOnSale(tmColor.id);
            } else if (item instanceof RecTemplate) {
                RecTemplate tmColor = ((RecTemplate) item);
                tmColor.isVIP = productManager.isTypeOnSale(tmColor.productType);
            }
        }
    }

    private static void setVIPItemOrNot(List<NamedColorItem> items) {
        if (items == null || items.isEmpty()) {
            return;
        }

        final ProductManager productManager = ProductManager.getInstance();
        for (NamedColorItem item : items) {
            item.isVIP = productManager.isTypeOnSale(item.getItemId());
        }
    }

    /**
     * Sets each item's VIP flag from the product type the provider returns for it, so frames and
     * background items can use different type mappings.
     */
    private static void markVipFrames(ArrayList<VipItem> frames, ProductTypeProvider provider) {
        if (frames == null || frames.isEmpty()) {
            return;
        }

        final ProductManager productManager = ProductManager.getInstance();
        for (VipItem frame : frames) {
            frame.isVIP = productManager.isTypeOnSale(provider.getProductType(frame));
        }
    }

    /**
     * Returns this, so calls can be chained, even when the adapter is missing.
     */
    public BottomPanel setItemWidth(int v) {
        if (bottomAdapter == null) {
            return this;
        }
        bottomAdapter.setItemWidth(v);

        return this;
    }

    public void showSliderAt(int offset, List<Double> originalValues) {
        if (sliderPopup == null) {
            return;
        }
        sliderPopup.show(((View) getParent()), offset, originalValues);
    }

    /**
     * Type 1 does nothing. Type 2 builds five background buttons and type 8 builds three, the last
     * being a matte toggle with no item range. Any other type throws. The type is then passed to
     * notifyItemsChanged to choose the selected item.
     */
    public void fillBackgroundCategories(int type) {
        if (type == 1) {
            return;
        }
        hideSecondPanel();
        secondCategoryLayout.removeAllViews();
        final ArrayList<VipItem> allItems = new ArrayList<>();
        final ArrayList<Integer> positions = new ArrayList<>();
        clickListener.setIndex(0);
        if (type == 2) {
            addCategoryButton(allItems, otherFrames, positions, R.string.main_bottom_second_category_bg_pure_color, clickListener, weightParams);
            addDivider();
            addCategoryButton(allItems, shaderItems, positions, R.string.shader_toggle, clickListener, weightParams);
            addDivider();
            addCategoryButton(allItems, textureItems, positions, R.string.main_bottom_second_category_bg_texture, clickListener, weightParams);
            addDivider();
            final TextView suitButton = addCategoryButton(allItems, suitSceneItems,
                    positions, R.string.main_bottom_second_category_bg_suit_scene, clickListener, weightParams);
            // Places the dot drawable at the left of the suit button; the negative padding pulls
            // it over the text and the left padding is raised to 10 dp.
            suitButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.s_message_unread_dot, 0, 0, 0);
            suitButton.setCompoundDrawablePadding(DisplayUtil.dp2px(-18));
            suitButton.setPadding(DisplayUtil.dp2px(10), suitButton.getPaddingTop(),
                    suitButton.getPaddingRight(), suitButton.getPaddingBottom());
            addDivider();
            addCategoryButton(allItems, sceneItems, positions, R.string.main_bottom_second_category_bg_scene, clickListener, weightParams);
        } else {
            if (type != 8) {
                throw new RuntimeException("Un-support parameter type:" + type);
            }
            addCategoryButton(allItems, pureColorItems, positions, R.string.main_bottom_second_category_bg_pure_color, clickListener, weightParams);
            addDivider();
            addCategoryButton(allItems, textureItems, positions, R.string.main_bottom_second_category_bg_texture, clickListener, weightParams);
            addDivider();
            // The matte button adds no start to positions, so scroll highlighting only reaches the
            // two item buttons before it.
            addMatteButton(weightParams);
        }
        markVipFrames(allItems, BottomPanel::getBackgroundKey);
        scrollListener.setPositions(positions);
        selectDefaultSecondItem();

        notifyItemsChanged(allItems, type);
    }

    private static int getBackgroundKey(VipItem item) {
        return getPickerProductType(item);
    }

    /**
     * Advances the gradient's own state, then finds its adapter index by identity and refreshes
     * selection there. When the item is not in the list, the index ends up equal to the list size.
     */
    private GradientItem advanceGradient(GradientItem item) {
        item.advance();
        List<VipItem> all = bottomAdapter.getItems();
        if (AppUtils.isEmpty(all)) {
            return item;
        }
        int index = 0;
        for (Object oldItem : all) {
            if (oldItem == item) {
                break;
            }
            index ++;
        }
        refreshAdapter(all, index);
        return item;
    }

    /**
     * Returns null when nothing is stored. When parsing fails, the stored JSON is cleared, so
     * later calls return null at the empty check instead of failing again.
     */
    public static Saving loadSaving(Context context) {
        try {
            String json = AppPreferences.getLastSavingJson(context);
            if (TextUtils.isEmpty(json)) {
                return null;
            }
            return PersistUtil.Json.fromJson(json, Saving.class);
        } catch (Exception e) {
            // Drop the stored value when it can no longer be parsed.
            AppPreferences.setLastSavingJson(context, null);
            return null;
        }
    }

    /**
     * With a callback bound, it asks which index belongs to this type, scrolls there and marks
     * only that item selected before the items are handed to the adapter. Without a callback, the
     * items go in with their current flags.
     */
    private void notifyItemsChanged(List<VipItem> items, int selectedPosition) {
        if (callback != null) {
            int selectedIndex = callback.getIndexByType(selectedPosition);
            applyScrollPosition(selectedIndex, selectedPosition);
            BottomPanelAdapter.selectOnly(items, selectedIndex);
        }
        bottomAdapter.setItems(items, selectedPosition);
    }

    /**
     * Counts only TextView children, so dividers are skipped. Example: button, divider, button
     * gives 1 for the second button. Returns -1 without a row and -2 when the view is not found.
     */
    private int indexOfSecondItem(View view) {
        if (secondCategoryLayout == null) {
            return -1;
        }
        int index = 0;
        for (int i = 0; i < secondCategoryLayout.getChildCount(); i++) {
            View child = secondCategoryLayout.getChildAt(i);
            if (child instanceof TextView) {
                if (child == view) {
                    return index;
                }
                index++;
            }
        }
        return -2;
    }

    /**
     * Uses the same TextView-only counting as indexOfSecondItem, so the two indexes can be
     * compared directly.
     */
    private int getSelectedSecondItemsIndex() {
        if (secondCategoryLayout == null) {
            return -1;
        }
        int index = 0;
        for (int i = 0; i < secondCategoryLayout.getChildCount(); i++) {
            View child = secondCategoryLayout.getChildAt(i);
            if (child instanceof TextView) {
                if (child.isSelected()) {
                    return index;
                }
                index++;
            }
        }
        return -2;
    }

    public static void setItemSelectedOrNot(TextView view) {
        if (view == null) {
            return;
        }
        setItemSelected(view, view.isSelected());
    }

    public static void setItemSelected(TextView view, boolean selected) {
        BottomPanelAdapter.setTextSelected(view, selected);
    }

    /**
     * Child 0 is a button, because each fill method adds a button before any divider.
     */
    private void selectDefaultSecondItem() {
        selectSecondItemAt(0);
    }

    private void selectSecondItemAt(int index) {
        LinearLayout layout = secondCategoryLayout;
        if (layout == null) {
            return;
        }
        View child = layout.getChildAt(index);
        if (!(child instanceof TextView)) {
            return;
        }
        setItemSelected((TextView) child, true);
    }

    /**
     * index counts TextViews only, as indexOfSecondItem and ScrollListener do. Exactly the button
     * at that count is highlighted and all others are cleared.
     */
    private void setSecondItemsColor(int index) {
        if (secondCategoryLayout == null) {
            return;
        }
        int textIndex = 0;
        for (int i = 0; i < secondCategoryLayout.getChildCount(); i++) {
            View child = secondCategoryLayout.getChildAt(i);
            if (child instanceof TextView) {
                TextView item = (TextView) child;
                setItemSelected(item, index == textIndex);
                textIndex++;
            }
        }
    }

    private void setSecondItemsColor(View view) {
        if (secondCategoryLayout == null) {
            return;
        }
        for (int i = 0; i < secondCategoryLayout.getChildCount(); i++) {
            View child = secondCategoryLayout.getChildAt(i);
            if (child instanceof TextView) {
                TextView item = (TextView) child;
                setItemSelected(item, item == view);
            }
        }
    }

    /**
     * The null lists make addCategoryButton store resId as the tag and add nothing to any position
     * list.
     */
    private TextView addSecondItem(int resId, OnClickListener listener, LinearLayout.LayoutParams params) {
        return addCategoryButton(null, null, null, resId, listener, params);
    }

    /**
     * A plain button with no tag and no item range; a click only asks the callback to toggle
     * matte.
     */
    private TextView addMatteButton(LinearLayout.LayoutParams params) {
        TextView resetButton = addTextItem(R.string.matte_toggle, params);
        if (resetButton == null) {
            return null;
        }
        resetButton.setOnClickListener(this::onMatteClicked);
        return resetButton;
    }

    private void onMatteClicked(View v) {
        callback.toggleMatte();
    }

    private TextView addTextItem(int resId,
            LinearLayout.LayoutParams params) {
        if (secondCategoryLayout == null) {
            return null;
        }
        LayoutInflater inflater = LayoutInflater.from(getContext());
        TextView btn = (TextView) inflater.inflate(R.layout.activity_main_second_category_button_item, null);
        btn.setText(resId);
        secondCategoryLayout.addView(btn, params);
        return btn;
    }

    private void addDivider() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View divider = inflater.inflate(R.layout.full_divider, null);
        secondCategoryLayout.addView(divider, wrapParams);
    }

    /**
     * The tag and the positions entry both hold the item count before this button's items are
     * appended, so each button marks where its list starts. Example: lists of 12 and 8 give tags 0
     * and 12, and the next button gets 20. A null item list still adds a button with an empty
     * range. Without allItems the tag is resId.
     */
    private SelectNotifyText addCategoryButton(
            List<VipItem> allItems,
            List<? extends VipItem> items,
            List<Integer> positions,
            int resId,
            OnClickListener listener,
            LinearLayout.LayoutParams params) {
        if (secondCategoryLayout == null) {
            return null;
        }
        LayoutInflater inflater = LayoutInflater.from(getContext());
        SelectNotifyText btn = (SelectNotifyText) inflater.inflate(R.layout.activity_main_second_category_button_item, null);
        final int size = allItems == null ? resId : allItems.size();
        if (positions != null) {
            positions.add(size);
        }
        btn.setTag(R.id.bottom_panel_second_category_tag, size);
        btn.setText(resId);
        if (allItems != null && items != null) {
            allItems.addAll(items);
        }
        btn.setOnClickListener(listener);
        secondCategoryLayout.addView(btn, params);

        return btn;
    }

    /**
     * Stores the callback and loads all frame and background lists. It must run before attach and
     * before either fill method, which read these fields.
     */
    public void bindFrameData(FrameFilter filter, BottomPanelCallback callback) {
        this.callback = callback;
        loadFrameLists(filter);

        otherFrames = MaterialRepository.getInstance().getColorItems(getContext());
        shaderItems = MaterialRepository.getInstance().getProductItems(getContext());
        pureColorItems = MaterialRepository.getInstance().getMorandiItems(getContext());
        textureItems = MaterialRepository.getInstance().getTextureItems(getContext());
        sceneItems = MaterialRepository.getInstance().getCustomItems(getContext());
        suitSceneItems = MaterialRepository.getInstance().getSuitItems(getContext());
    }

    /**
     * Five frame lists come from menu resources filtered by filter; lvlinFrames comes from
     * thumbnail files on disk.
     */
    private boolean loadFrameLists(FrameFilter filter) {
        jianyueFrames = UiHelper.getMenuItems(getContext(), filter, R.menu.lib_framepicker_menu_sweet_jianyue);
        juanzhouFrames = UiHelper.getMenuItems(getContext(), filter, R.menu.lib_framepicker_menu_sweet_juanzhou);
        qitaFrames = UiHelper.getMenuItems(getContext(), filter, R.menu.lib_framepicker_menu_sweet_qita);
        shimuFrames = UiHelper.getMenuItems(getContext(), filter, R.menu.lib_framepicker_menu_sweet_shimu);
        wukuangFrames = UiHelper.getMenuItems(getContext(), filter, R.menu.lib_framepicker_menu_sweet_wukuang);
        lvlinFrames = loadLocalItems(getContext());
        return false;
    }

    /**
     * Joins the frame lists in the same order fillFrameCategories uses, leaving out the final
     * otherFrames list, so the result is also the adapter position in the frame view. Returns the
     * first bundle item whose resId equals type, or -1. bindFrameData must run first, because
     * addAll throws on a null list.
     */
    public int findIndexByType(int type) {
        final List<VipItem> items = new ArrayList<>();
        items.addAll(jianyueFrames);
        items.addAll(shimuFrames);
        items.addAll(wukuangFrames);
        items.addAll(juanzhouFrames);
        items.addAll(lvlinFrames);
        items.addAll(qitaFrames);

        for (int i = 0; i < items.size(); i++) {
            VipItem item = items.get(i);
            if (!(item instanceof LabeledDrawableItem)) {
                continue;
            }
            if (((LabeledDrawableItem) item).resId == type) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Each file with a non-empty base name becomes an item, in the order given by
     * UiHelper.sortFiles. Its label is that name and its id is hashStringId of the name. A missing
     * or empty directory yields an empty list.
     */
    private static List<VipItem> loadLocalItems(Context ctx) {
        final List<VipItem> items = new ArrayList<>();
        File root = FilePaths.getFrameThumbDir(ctx);
        if (!root.exists()) {
            return items;
        }
        final File[] files = root.listFiles();
        if (files == null || files.length < 1) {
            return items;
        }
        UiHelper.sortFiles(files);

        for (int i = 0; i < files.length; i++) {
            File file = files[i];
            String fileName = AssetUtil.fileBaseName(file);
            if (TextUtils.isEmpty(fileName)) {
                continue;
            }

            LabeledDrawableItem item = new LabeledDrawableItem();
            item.label = fileName;
            item.resId = hashStringId(fileName);
            // The thumbnail is decoded synchronously on the calling thread, once for each file.
            item.icon = new BitmapDrawable(ctx.getResources(), BitmapFactory.decodeFile(file.getAbsolutePath()));
            items.add(item);
            Logger.debug("FrameStudio", "N:" + fileName + ", t:" + item.resId + ", " + (i + 1) + "/" + files.length);
        }
        return items;
    }

    /**
     * Sets bit 30 on the absolute hash. Example: a hash of 5 gives 1073741829. Math.abs leaves
     * Integer.MIN_VALUE unchanged, so only that hash keeps the sign bit in the result.
     */
    public static int hashStringId(String s) {
        final int i = s.hashCode();
        return 1 << 30 | Math.abs(i);
    }

    /**
     * These StateStore methods forward to the callback and return false, null or 0 when none is
     * bound. addSignature returns -1 instead.
     */
    @Override
    public boolean setSignatureColor(long id, boolean background, int color) {
        if (callback == null) {
            return false;
        }
        return callback.setSignatureColor(id, background, color);
    }

    @Override
    public void setSignatureApplyAll(long id, boolean applyAll) {
        if (callback == null) {
            return;
        }
        callback.setSignatureApplyAll(id, applyAll);
    }

    @Override
    public String getSignatureContent(long id) {
        if (callback == null) {
            return null;
        }
        return callback.getSignatureContent(id);
    }

    @Override
    public void setSignatureFont(long id, String fontName) {
        if (callback == null) {
            return;
        }
        callback.setSignatureFont(id, fontName);
    }

    @Override
    public void setSignatureScale(long id, int progress) {
        if (callback == null) {
            return;
        }
        callback.setSignatureScale(id, progress);
    }

    @Override
    public void setSignatureShadow(long id, int progress) {
        if (callback == null) {
            return;
        }
        callback.setSignatureShadow(id, progress);
    }

    @Override
    public void setSignatureAlpha(long id, int progress) {
        if (callback == null) {
            return;
        }
        callback.setSignatureAlpha(id, progress);
    }

    @Override
    public void cycleSignatureStrokeColor(long id) {
        if (callback == null) {
            return;
        }
        callback.cycleSignatureStrokeColor(id);
    }

    @Override
    public int toggleSignatureBackground(long id) {
        if (callback == null) {
            return 0;
        }
        return callback.toggleSignatureBackground(id);
    }

    /**
     * Dismisses the signature popup instead of forwarding. The dismiss listener installed on first
     * layout then calls loadLastSaving.
     */
    @Override
    public void closeSignaturePanel() {
        if (wavePopup == null) {
            return;
        }
        wavePopup.dismiss();
    }

    @Override
    public void loadLastSaving() {
        if (callback == null) {
            return;
        }
        callback.loadLastSaving();
    }

    @Override
    public void toggleSignatureSkew(long id) {
        if (callback == null) {
            return;
        }
        callback.toggleSignatureSkew(id);
    }

    @Override
    public void toggleSignatureBold(long id) {
        if (callback == null) {
            return;
        }
        callback.toggleSignatureBold(id);
    }

    @Override
    public void toggleSignatureVertical(long id) {
        if (callback == null) {
            return;
        }
        callback.toggleSignatureVertical(id);
    }

    @Override
    public int addSignature() {
        if (callback == null) {
            return -1;
        }
        return callback.addSignature();
    }

    @Override
    public void editSignatureText(long id) {
        if (callback == null) {
            return;
        }
        callback.editSignatureText(id);
    }

    @Override
    public void deleteSignature(long id) {
        if (callback == null) {
            return;
        }
        callback.deleteSignature(id);
    }

    /**
     * The scroll listener is added on each attach and removed on detach. The adapter subscriptions
     * are made only once. callback.canUndo() requires bindFrameData to have run. The layout
     * listener waits for a measured size before it sizes the popups and adds the template panel.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        customList.addOnScrollListener(scrollListener);
        if (!adapterEventsBound) {
            adapterEventsBound = true;
            bottomAdapter.getClickSubject().subscribe(this::handleSelectedEvent);
            bottomAdapter.getLongClickSubject().subscribe(this::handleDeleteEvent);
        }
        wavePopup.bindListener(this, callback.canUndo());
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int width = getMeasuredWidth();
                int height = getMeasuredHeight();
                if (width <= 0 || height <= 0) {
                    return;
                }
                // The popups get the panel height minus the wave height. Example: 600 px measured
                // and a 40 px wave give 560 px.
                height -= DisplayUtil.getDimen(R.dimen.bottom_wave_height) ;
                wavePopup.resizeTo(width, height);
                wavePopup.setOnDismissListener(this::onWaveDismissed);
                secondPopup.resizeTo(width, height);
                // Popup click streams are subscribed once; resizing and the dismiss listeners are
                // set again on every layout pass that reaches here.
                if (!popupEventsBound) {
                    popupEventsBound = true;
                    secondPopup.getClickObservable()
                            .subscribe(this::onPickerClicked);
                    secondPopup.getLongClickObservable()
                            .subscribe(this::onPickerLongClicked);
                }
                sliderPopup.setCallback(BottomPanel.this);
                sliderPopup.setPanelHeight(height);
                sliderPopup.setOnDismissListener(this::onSliderDismissed);
                // Removes itself, so the sizing and the template panel setup happen once for this
                // listener.
                getViewTreeObserver().removeOnGlobalLayoutListener(this);

                attachTemplatePanel();
            }

            private void onWaveDismissed() {
                loadLastSaving();
            }

            private void onPickerClicked(NamedColorItem item) {
                callback.addSticker(item);
            }

            // The Triple carries three values for the edit menu: first, second and third. The menu
            // is offered only for custom items, and !isJpeg() is passed along as a flag.
            private void onPickerLongClicked(Pair<kotlin.Triple<Integer, Integer, Integer>, NamedColorItem> pair) {
                kotlin.Triple<Integer, Integer, Integer> pickerRect = pair.first;
                NamedColorItem item = pair.second;
                if (!item.isCustomSet()) {
                    return;
                }
                PopupHelper.showEditMenu(((Activity) getContext()), BottomPanel.this,
                        pickerRect.getFirst(), pickerRect.getSecond(), !item.isJpeg(), pickerRect.getThird())
                        .subscribe(b -> onPickerConfirmed(item, b));
            }

            // true saves the item and redraws it in the popup. false opens the stamp editor, but
            // only for JPEG items.
            private void onPickerConfirmed(NamedColorItem item, Boolean b) {
                if (b) {
                    PickerCache.getInstance().save(item);
                    secondPopup.refreshItem(item);
                } else {
                    if (item.isJpeg()) {
                        callback.editStamp(item);
                    }
                }
            }

            // Reports the slider's index to the callback when the slider closes.
            private void onSliderDismissed() {
                if (callback == null) {
                    return;
                }
                callback.selectIndex(sliderPopup.getIndex());
            }
        });
        // Registered so onTemplateLoaded receives TemplateList events; unregistered in
        // onDetachedFromWindow.
        EventBus.getDefault().register(this);
    }

    /**
     * Handlers run in a fixed order, and each one returns true to stop the chain. The first five
     * act only on items that are already selected, so repeat taps update the current choice in
     * place. Unselected items with a valid position and a bound callback go to handleItemEvent for
     * the access check.
     */
    private void handleSelectedEvent(BottomItem item) {
        ResManageRecruiter.getInstance().checkAndRecruit((AppCompatActivity) getContext());
        if (handleGradientEvent(item)) {
            return;
        }
        if (handleSpecialSceneEvent(item)) {
            return;
        }

        if (handleRatioRefresh(item)) {
            return;
        }

        if (handleRangeEvent(item)) {
            return;
        }

        if (handleBundleEvent(item)) {
            return;
        }

        if (handleItemsEvent(item)) {
            return;
        }

        // A selected item that no earlier handler consumed stops here without being applied again;
        // a ColorItem resends its items, and a span of 1 becomes 4.
        if (item.itemType.isSelected) {
            if (item.itemType instanceof ColorItem && callback != null) {
                if (item.spanCount == 1) {
                    item.spanCount = 4;
                }
                callback.updateItems(item.spanCount, item.items);
            }
            return;
        }
        if (item.position < 0) {
            return;
        }
        if (callback == null) {
            return;
        }
        handleItemEvent(item);
    }

    /**
     * Long press deletes only photo scene items: the item is removed from sceneItems, its file is
     * deleted through its Uri, and the adapter merges a fresh custom and suit list.
     */
    private void handleDeleteEvent(BottomItem item) {
        if (item.position < 0) {
            return;
        }

        if (CustomSceneItem.isPhotoItem(item.itemType)) {
            sceneItems.remove(item.itemType);
            FileUtils.deleteUriFile(getContext(), ((PhotoItem) item.itemType).getUri());
            reloadColorItems();
        }
    }

    /**
     * Consumes a repeat tap on a two-span RatioItemGroup whose isVersion() is true, asking the
     * callback to refresh.
     */
    private boolean handleRatioRefresh(BottomItem item) {
        if (item == null) {
            return false;
        }
        if (!item.itemType.isSelected) {
            return false;
        }
        if (item.spanCount != 2) {
            return false;
        }
        if (!(item.itemType instanceof RatioItemGroup)) {
            return false;
        }
        if (!((RatioItemGroup) item.itemType).isVersion()) {
            return false;
        }
        if (callback == null) {
            return false;
        }
        callback.refresh();
        return true;
    }

    /**
     * Opens the blur slider on a repeat tap of a two-span range item. The event is consumed only
     * when the callback reports that the slider was shown.
     */
    private boolean handleRangeEvent(BottomItem item) {
        if (item == null) {
            return false;
        }
        if (!item.itemType.isSelected) {
            return false;
        }
        if (item.spanCount != 2) {
            return false;
        }
        if (!isRangeItem(item.itemType)) {
            return false;
        }
        if (callback == null) {
            return false;
        }
        return callback.showBlurSlider(item.position, getPickerProductType(item.itemType));
    }

    /**
     * && binds tighter than ||, so this reads as ShaderItem, or ParsedColorItem that is not a
     * SpecialSceneItem.
     */
    private boolean isRangeItem(SelectableItem item) {
        if (item == null) {
            return false;
        }
        return item instanceof ShaderItem ||
                item instanceof ParsedColorItem && !(item instanceof SpecialSceneItem);
    }

    /**
     * A repeat tap on a single-span bundle item is consumed only when the editor is ready;
     * otherwise handleItemsEvent takes it next.
     */
    private boolean handleBundleEvent(BottomItem item) {
        if (item == null) {
            return false;
        }
        if (!item.itemType.isSelected) {
            return false;
        }
        if (!(item.itemType instanceof LabeledDrawableItem)) {
            return false;
        }
        if (item.spanCount != 1) {
            return false;
        }
        if (callback == null) {
            return false;
        }
        return callback.isEditorReady();
    }

    /**
     * Any repeat tap on a single-span item sends that item's list to the callback with a span of
     * 4.
     */
    private boolean handleItemsEvent(BottomItem item) {
        if (item == null) {
            return false;
        }
        if (!item.itemType.isSelected) {
            return false;
        }
        if (item.spanCount != 1) {
            return false;
        }
        if (callback == null) {
            return false;
        }
        callback.updateItems(4, item.items);
        return true;
    }

    /**
     * A repeat tap on a gradient moves it to its next state, reapplies it with the code stored in
     * the view's tag, and logs it. This applies at any span count.
     */
    private boolean handleGradientEvent(BottomItem item) {
        if (item == null) {
            return false;
        }
        if (!item.itemType.isSelected) {
            return false;
        }
        if (!(item.itemType instanceof GradientItem)) {
            return false;
        }
        if (callback == null) {
            return false;
        }
        final GradientItem g = advanceGradient(((GradientItem) item.itemType));
        callback.updatePickerItem(readItemTag(item.view), g, item.spanCount, false);
        notifyItemEvent(item);


        return true;
    }

    /**
     * While a load is pending, the tap falls through to the later handlers instead of starting a
     * second load.
     */
    private boolean handleSpecialSceneEvent(BottomItem item) {
        if (!(item.itemType instanceof SpecialSceneItem && item.itemType.isSelected)) {
            return false;
        }
        if (pickerShowing) {
            return false;
        }
        SpecialSceneItem scene = ((SpecialSceneItem) item.itemType);
        SpecialSceneItem.loadAsync(getContext(), scene.builtinIndex, index -> onSpecialSceneLoaded(item, index));

        pickerShowing = true;
        return true;
    }

    /**
     * The flag is cleared first, so every completion, even a failed one, allows a new load. The
     * index must point at a SpecialSceneItem in sceneItems, and the adapter texts must update,
     * before the item is rebound and applied.
     */
    private void onSpecialSceneLoaded(BottomItem item, int index) {
        pickerShowing = false;
        if (index < 0 || sceneItems == null) {
            return;
        }
        if (sceneItems.size() <= index) {
            return;
        }
        final SelectableItem selectableItem = sceneItems.get(index);
        if (!(selectableItem instanceof SpecialSceneItem)) {
            return;
        }

        final ParsedColorItem parsedItem = ((ParsedColorItem) selectableItem);
        if (!bottomAdapter.updateTexts(item.position, parsedItem.getName(), parsedItem.getDisplayName())) {
            return;
        }

        BottomPanelAdapter.bindVisibleHolder(customList, bottomAdapter, item.position);

        if (callback == null) {
            return;
        }
        callback.updatePickerItem(readItemTag(item.view), ((PickerItemBase) item.itemType), item.spanCount, false);
        notifyItemEvent(item);
    }

    /**
     * Reads the saved crop path from the result Intent. false means there was no data or the photo
     * was not added. On success the custom image count is checked against its limit, with a hint,
     * and the adapter reloads its custom items.
     */
    public boolean handleCropResult(Intent data) {
        if (data == null) {
            return false;
        }

        String url = data.getStringExtra("crop_image_saving_path_key");
        if (!PhotoItem.addCustomPhoto(url)) {
            return false;
        }
        LimitChecker.checkLimitWithHint(2, MaterialRepository.getInstance().getCustomImageCount(), true);
        reloadColorItems();
        return true;
    }

    private void reloadColorItems() {
        bottomAdapter.mergeItems(MaterialRepository.getInstance().getCustomAndSuitItems(getContext()));
    }

    /**
     * A CustomSceneItem is checked against product 5010, then the picker opens. Any other item is
     * checked against its own product type, which is logged first, and the result goes to
     * applyItemSelection.
     */
    private void handleItemEvent(BottomItem item) {
        AppCompatActivity activity = ((AppCompatActivity) getContext());
        if (item.itemType instanceof CustomSceneItem) {
            WelcomeFlow.checkProductAccess(activity, 5010, this::onAccessChecked);
        } else {
            int productType = getItemTypeCode(item);
            if (item.itemType instanceof ShaderItem) {
                Logger.debug("FrameStudio", "type: " + productType + ", name: " + ((ShaderItem) item.itemType).assetPath);
            } else if (item.itemType instanceof ParsedColorItem) {
                Logger.debug("FrameStudio", "type: " + productType + ", name: " + ((ParsedColorItem) item.itemType));
            } else if (item.itemType instanceof LabeledDrawableItem) {
                Logger.debug("FrameStudio", "type: " + productType + ", name: "
                        + PersistUtil.findConstantName(((LabeledDrawableItem) item.itemType).resId, Type.class)
                        + ", describe:" + ((LabeledDrawableItem) item.itemType).label);
            }
            WelcomeFlow.checkProductAccess(activity, productType, (p, b) -> handleAccessResult(item, p, b));
        }
    }

    /**
     * Both access flags are ignored; the picker opens whenever a callback is bound.
     */
    private void onAccessChecked(boolean b, boolean b1) {
        if (callback == null) {
            return;
        }
        callback.openPicker(5400, 7);
    }

    /**
     * Only the second access flag is used; it becomes isNormal in applyItemSelection.
     */
    private void handleAccessResult(BottomItem item, boolean p, boolean b) {
        applyItemSelection(item, b);
    }

    public void updateGradientSelection(int position, GradientItem item) {
        if (position < 0 || item == null) {
            return;
        }
        BottomPanelAdapter.selectMatchingAndRefresh(customList, bottomAdapter, bottomAdapter.getItems(), position, item);
    }

    public void setSelectedAndNotifyAdapterWithOldData(int position) {
        refreshAdapter(bottomAdapter.getItems(), position);
    }

    /**
     * Moves the adapter's selection to position within items and redraws the list.
     */
    public void refreshAdapter(List<? extends VipItem> items, int position) {
        BottomPanelAdapter.refreshSelection(customList, bottomAdapter, items, position);
    }

    /**
     * The tag is written and then read straight back, so code always equals item.position here.
     */
    private void applyItemSelection(BottomItem item, boolean isNormal) {
        if (callback == null) {
            return;
        }
        refreshAdapter(item.items, item.position);
        item.view.setTag(R.id.main_bottom_scroll_view_item_tag, item.position);
        int code = readItemTag(item.view);

        // Single-span bundle items go to applyFrameItem. Any other single-span item is sent as a
        // picker item with span 4.
        if (item.spanCount == 1) {
            if (item.itemType instanceof LabeledDrawableItem) {
                callback.applyFrameItem(code, (LabeledDrawableItem) item.itemType, isNormal);
            } else {
                callback.updatePickerItem(code, ((PickerItemBase) item.itemType), 4, isNormal);
            }
        } else {
            callback.updatePickerItem(code, ((PickerItemBase) item.itemType), item.spanCount, isNormal);
        }
        notifyItemEvent(item);
    }

    /**
     * Returns 0 when the view has no integer tag.
     */
    private int readItemTag(View view) {
        Object tag = view.getTag(R.id.main_bottom_scroll_view_item_tag);
        return tag instanceof Integer ? (Integer) tag : 0;
    }

    private int getItemTypeCode(BottomItem item) {
        return getProductType(item.spanCount, item.itemType);
    }

    /**
     * A span of 1 means a frame item and maps through getItemType; any other span uses the picker
     * product type.
     */
    private int getProductType(int spanCount, SelectableItem item) {
        if (spanCount == 1) {
            return getItemType(item);
        }
        return getPickerProductType(item);
    }

    /**
     * A ColorItem maps to 0. Any other item must be a LabeledDrawableItem, or the cast throws.
     */
    private static int getItemType(SelectableItem item) {
        if (item instanceof ColorItem) {
            return 0;
        }
        return toFrameProductType(((LabeledDrawableItem) item).resId);
    }

    public static int toFrameTypeId(int type) {
        return toFrameProductType(type);
    }

    public static int getItemCategoryKey(SelectableItem item) {
        return getPickerProductType(item);
    }

    /**
     * Built-in frame types stay as they are and others are offset by 3000. Example: a non-built-in
     * 120 becomes 3120.
     */
    public static int toFrameProductType(int type) {
        if (FrameTypes.isBuiltin(type)) {
            return type;
        }
        return type + 3000;
    }

    /**
     * Checks run in order and the first match wins; items matching none give 0.
     */
    public static int getPickerProductType(SelectableItem item) {
        if (item instanceof CustomSceneItem) {
            return 5010;
        }
        if (item instanceof ShaderItem) {
            return ((ShaderItem) item).itemId;
        }
        if (item instanceof ParsedColorItem) {
            return ((ParsedColorItem) item).getProductType();
        }
        return 0;
    }

    /**
     * Builds the text logged through the callback: the label for single-span bundle items, or for
     * picker items their id, color int or asset path. For ParsedColorItem it is the string form
     * cut at the last dot, so wood.png gives wood, and a string without a dot gives an empty
     * string. Non-bundle items must be PickerItemBase.
     */
    private void notifyItemEvent(BottomItem item) {
        String result;
        if (item.spanCount == 1 && item.itemType instanceof LabeledDrawableItem) {
            result = ((LabeledDrawableItem) item.itemType).label.toString();
        } else {
            PickerItemBase pickerItem = (PickerItemBase) item.itemType;
            if (pickerItem instanceof GradientItem) {
                result = String.valueOf(((GradientItem) pickerItem).itemId);
            } else if (pickerItem instanceof ColorItem) {
                result = String.valueOf(((ColorItem) pickerItem).color);
            } else if (pickerItem instanceof ShaderItem) {
                result = ((ShaderItem) pickerItem).assetPath;
            } else if (pickerItem instanceof ParsedColorItem) {
                String pickerResult = ((ParsedColorItem) pickerItem).toString();
                int lastDot = pickerResult.lastIndexOf('.');
                result = pickerResult.substring(0, Math.max(0, lastDot));
            } else {
                result = "";
            }
        }
        callback.logMessage(result);
    }

    /**
     * The adapter and popup subscriptions stay in place; their guard flags stop them from being
     * made again on the next attach.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
        customList.removeOnScrollListener(scrollListener);
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        // The new width is what ScrollListener divides by cellWidth to count visible cells.
        scrollListener.setOffset(width);
    }

    /**
     * Invalid bitmaps are dropped before they reach the callback.
     */
    @Override
    public void setResultBitmap(Bitmap bitmap) {
        if (!ImageUtils.isValidBitmap(bitmap)) {
            return;
        }
        if (callback == null) {
            return;
        }
        callback.setResultBitmap(bitmap);
    }

    @Override
    public Rect getPhotoRect() {
        if (callback == null) {
            return null;
        }
        return callback.getPhotoRect();
    }

    @Override
    public int getBitmapShape() {
        if (callback == null) {
            return 0;
        }
        return callback.getBitmapShape();
    }

    @Override
    public Bitmap getOriginImage() {
        if (callback == null) {
            return null;
        }
        return callback.getOriginImage();
    }

    @Override
    public boolean isReady() {
        if (callback == null) {
            return false;
        }
        return callback.isReady();
    }

    @Override
    public void setResultValues(List<Double> values) {
        if (callback == null) {
            return;
        }
        callback.setResultValues(values);
    }

    public void renderFilterValues(List<Double> values) {
        if (sliderPopup == null) {
            return;
        }
        sliderPopup.renderWithValues(values);
    }

    @Override
    public ViewGroup getFilterCoverRoot() {
        if (callback == null) {
            return null;
        }
        return callback.getFilterCoverRoot();
    }

    public void setBundle(BundleData bundle) {
        if (sliderPopup == null) {
            return;
        }
        sliderPopup.setBundle(bundle);
    }

    public void toggleSignatureLabel() {
        if (wavePopup == null) {
            return;
        }
        wavePopup.toggleLabel();
    }

    public void clearSignature() {
        if (wavePopup == null) {
            return;
        }
        wavePopup.clearSignature();
    }

    /**
     * Long.MIN_VALUE stands for no signature popup.
     */
    public long getCurrentSignatureId() {
        if (wavePopup == null) {
            return Long.MIN_VALUE;
        }
        return wavePopup.getCurrentId();
    }

    public void setSignature(SavingSignatureX signature) {
        if (wavePopup == null) {
            return;
        }
        wavePopup.setSignature(signature);
    }


    /**
     * Keeps the highlighted button in step with scrolling. positions holds each button's start
     * from the last fill, and offset is the view width.
     */
    private class ScrollListener extends RecyclerView.OnScrollListener {

        private int offset;
        private ArrayList<Integer> positions;

        private void setPositions(ArrayList<Integer> items) {
            this.positions = items;
        }

        private void setOffset(int offset) {
            this.offset = offset;
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            // Ignored while a programmatic scroll runs; reaching idle resets the adapter's scroll
            // time to 0.
            if (!scrollEnabled) {
                return;
            }
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                bottomAdapter.setScrollTime(0);
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            if (!scrollEnabled) {
                return;
            }
            super.onScrolled(recyclerView, dx, dy);

            boolean toRight = dx < 0;
            // The scroll time is the current time with a sign: positive when dx is negative, and
            // negative otherwise.
            bottomAdapter.setScrollTime((toRight ? 1 : -1) * System.currentTimeMillis());
            if (positions == null) {
                return;
            }
            int lastVisiblePosition = getFirstVisiblePosition();
            // When scrolling forward, the position checked is at the right edge. Example: width
            // 1080 and cell 180 give 6 cells, so first visible 10 gives 16. With starts 0, 12, 20
            // and 31 the loop stops at index 1. The first start is 0, which keeps the loop from
            // passing index 0 for non-negative positions.
            int maxCycleItemCount = offset / cellWidth;
            int nextVisiblePosition = maxCycleItemCount + lastVisiblePosition;
            int position = dx > 0 ? nextVisiblePosition : lastVisiblePosition;
            int index = positions.size() - 1;
            while (position < positions.get(index)) {
                index--;
            }

            // clickListener's index is the shared current highlight, so a button tap and scrolling
            // agree on which button is lit.
            if (index == clickListener.getIndex()) {
                return;
            }
            setSecondItemsColor(index);
            clickListener.setIndex(index);
        }

        private int getFirstVisiblePosition() {
            return ((LinearLayoutManager) customList.getLayoutManager()).findFirstVisibleItemPosition();
        }
    }

    private void hideSecondPanel() {
        hideTemplatePanel();
    }

    private void selectSecondItem(View v) {
        setSecondItemsColor(v);
        hideTemplatePanel();
    }

    /**
     * Hiding happens only once a callback is bound.
     */
    private void hideTemplatePanel() {
        if (callback == null) {
            return;
        }
        ViewGroupAnimator.hide(templatePanel);
    }

    /**
     * One instance is shared by every item button in the frame and background views, and each fill
     * method resets its index to 0.
     */
    private class ClickListener implements OnClickListener {

        private int index;

        @Override
        public void onClick(View view) {
            // The tag is the category start index set by addCategoryButton. Storing the button's
            // category index as the current index keeps onScrolled from re-highlighting during the jump.
            int position = (int) view.getTag(R.id.bottom_panel_second_category_tag);
            // A -2 from indexOfSecondItem would leave no index for scrolling to match.
            this.index = indexOfSecondItem(view);
            scheduleScroll(computeScrollTarget(position));
            selectSecondItem(view);
        }

        private int getIndex() {
            return index;
        }

        private void setIndex(int index) {
            this.index = index;
        }
    }

    /**
     * The last type passed to applyScrollPosition; applySelectedScroll asks the callback again for
     * that type.
     */
    private int selectedIndex = 1;
    /**
     * Repeats the scroll and single selection for the remembered type, then redraws the whole
     * list, for example after the callback's selection changed outside this view.
     */
    public void applySelectedScroll() {
        if (callback == null) {
            return;
        }
        int holi = callback.getIndexByType(selectedIndex);
        applyScrollPosition(holi, selectedIndex);
        if (bottomAdapter == null) {
            return;
        }
        List<VipItem> oldItems = bottomAdapter.getItems();

        BottomPanelAdapter.selectOnly(oldItems, holi);
        bottomAdapter.notifyDataSetChanged();
    }

    private void applyScrollPosition(int position, int index) {
        this.selectedIndex = index;
        scheduleScroll(computeScrollTarget(position));
    }

    /**
     * A target past the last visible item gets one screenful of cells added, unless it lies within
     * the final screenful. Example: 6 cells, last visible 8 and 50 items move 20 to 26, while 46
     * stays 46. Visible or earlier targets are unchanged.
     */
    private int computeScrollTarget(int position) {
        if (customList == null) {
            return position;
        }
        LinearLayoutManager layoutManager = ((LinearLayoutManager) customList.getLayoutManager());
        if (layoutManager == null) {
            return position;
        }
        int repairedPosition = position;
        int lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
        final int maxCycleCount = getWidth() / cellWidth;
        if (repairedPosition > lastVisiblePosition && repairedPosition < layoutManager.getItemCount() - maxCycleCount) {
            repairedPosition += maxCycleCount;
        }
        return repairedPosition;
    }
    // Scroll callbacks are ignored while a programmatic scroll is in progress.
    private boolean scrollEnabled = true;
    /**
     * Scroll callbacks are switched off, the scroll runs on the next frame, and callbacks come
     * back after 2000 ms whether or not the scroll has finished.
     */
    private void scheduleScroll(int newPosition) {
        if (customList == null) {
            return;
        }
        scrollEnabled = false;
        post(() -> scrollToPosition(newPosition));
        postDelayed(this::enableScroll, 2000);
    }

    private void scrollToPosition(int newPosition) {
        // Clamped so that a -1 index from the callback scrolls to the start.
        customList.smoothScrollToPosition(Math.max(0, newPosition));
    }

    private void enableScroll() {
        scrollEnabled = true;
    }

    public boolean showDeleteHint(String assetPath) {
        return secondPopup.showDeleteHint(assetPath);
    }

    /**
     * Dismisses every popup that is showing and returns whether any was.
     */
    public boolean dismissPopups() {
        boolean hasShowingPopup = false;
        if (sliderPopup.isShowing()) {
            hasShowingPopup = true;
            sliderPopup.dismiss();
        }
        if (secondPopup.isShowing()) {
            hasShowingPopup = true;
            secondPopup.dismiss();
        }
        if (wavePopup.isShowing()) {
            hasShowingPopup = true;
            wavePopup.dismiss();
        }
        return hasShowingPopup;
    }

    /**
     * Runs on the main thread and is ignored until the template panel exists. Both lists are
     * cleared first because loadCategories appends to them; shiftedColors keeps colors that were
     * already shifted from being shifted again. Scroll tracking is bound again after one second,
     * which ends the old subscription.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTemplateLoaded(TemplateList event) {
        if (templatePanel == null) {
            return;
        }
        categoryEntries.clear();
        templateList = MaterialRepository.getInstance().getTemplateConfig();
        allItems.clear();
        loadCategories();
        templatePanel.clear();
        setIsVIPItemOrNot(allItems);
        templatePanel.addItems(allItems);
        templatePanel.setStore(templateList);
        postDelayed(this::bindTemplatePanelScroll, 1000);
    }

    private void bindTemplatePanelScroll() {
        bindScrollListener(templatePanel);
    }
}
