/*
 * Builds the bottom sticker panel: a grid of sticker items and, when ResManageUtil.hasStickers()
 * returns false, a category column kept in step with it. Tapping a category scrolls the grid to
 * the first item whose itemId equals that category's code. Scrolling the grid selects the category
 * owning the item at its leading edge. The two directions share the ignoreScroll flag and briefly
 * detach the scroll listener, so one action does not set off the other. layoutItems sizes cells
 * and columns from the container and is the only path that creates the category column; item taps
 * are exposed through the adapter's subjects.
 */
package com.privetra.fui.bz.main.bottom.sticker;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dant.centersnapreyclerview.CenterLayoutManagerV;
import com.privetra.common.util.AppUtils;
import com.privetra.common.util.DisplayUtil;
import com.privetra.common.util.toast.ToastUtils;
import com.privetra.fui.FuiApplication;
import com.privetra.fui.R;
import com.privetra.fui.bz.pickers.cache.PickerCache;
import com.privetra.fui.bz.pickers.item.NamedColorItem;
import com.privetra.fui.resmanage.ResManageUtil;
import com.privetra.fui.bz.social.view.GridSpacingDecoration;
import com.privetra.fui.utils.UiHelper;

import java.util.ArrayList;
import java.util.List;

public class StickerPanel extends RelativeLayout {
    private RecyclerView stickerList;
    private final StickerAdapter stickerAdapter = new StickerAdapter();
    /**
     * Starts with 4 columns; layoutItems replaces the span count from the measured width.
     */
    private final GridLayoutManager layoutManager = new GridLayoutManager(FuiApplication.getInstance(), 4);

    private RecyclerView categoryList;
    /**
     * True for 500 ms after a grid scroll has selected a category, so the resulting click does not
     * move the grid.
     */
    private boolean ignoreScroll = false;
    private final ScrollListener scrollListener = new ScrollListener();

    public StickerPanel(Context context) {
        super(context);
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.activity_main_bottom_sticker_panel, this, true);
        stickerList = findViewById(R.id.sticker_list);
        categoryList = findViewById(R.id.sticker_category);
        setBackgroundColor(context.getResources().getColor(R.color.sticker_panel));
        setClickable(true);
    }

    /**
     * Runs on every attach, so the decoration is added only when none exists and the scroll
     * listener is removed before it is added, keeping one of each. Items are reloaded from
     * PickerCache each time.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        stickerList.setLayoutManager(layoutManager);
        GridSpacingDecoration itemDecoration = new GridSpacingDecoration.Builder(getContext())
                .setVerticalSpacing(1f).setHorizontalSpacing(1f).setColor(UiHelper.getColor(R.color.white_3))
                .setIncludeEdge(true).build();
        if (stickerList.getItemDecorationCount() == 0) stickerList.addItemDecoration(itemDecoration);
        stickerList.setAdapter(stickerAdapter);
        stickerList.removeOnScrollListener(scrollListener);
        stickerList.addOnScrollListener(scrollListener);
        stickerAdapter.setItems(PickerCache.getInstance().getItems());
    }

    public List<NamedColorItem> getData() {
        return stickerAdapter.getItems();
    }

    /**
     * Returns the first index whose itemId equals code, -1 when the list is empty, and -2 when no
     * item matches.
     */
    private int indexOfCode(int code) {
        List<NamedColorItem> items = stickerAdapter.getItems();
        if (AppUtils.isEmpty(items)) return -1;

        for (int i = 0; i < items.size(); ++i) {
            if (items.get(i).itemId == code) return i;
        }
        return -2;
    }

    /**
     * Worked example without categories: width 1080 and height 400 give itemW 100 (when 30 dp is
     * smaller), 10 columns, a keep count of 10 * 3 - 3 = 27 and side margins of (1080 - 1000) / 2
     * = 40 px. It should run before the grid creates holders, since each holder reads the cell
     * size once.
     */
    public void layoutItems(int width, int height) {
        final int categoryWidth;
        // When the category column shows, its fixed width is taken off the grid's width.
        if (setupCategories(height)) {
            categoryWidth = DisplayUtil.getDimen(R.dimen.sticker_category_w);
            width -= categoryWidth;
        }

        // The grid is never sized narrower than 200 dp, cells never smaller than 30 dp, and there
        // are always at least 2 columns.
        width = Math.max(width, DisplayUtil.dpToPx(200));
        int itemW = height / 4;
        itemW = Math.max(itemW, DisplayUtil.dpToPx(30));
        stickerAdapter.setItemSize(itemW);

        int columns = Math.max(width / itemW, 2);
        layoutManager.setSpanCount(columns);
        PickerCache.getInstance().setKeepCount(columns * 3 - 3);

        if (stickerList == null) return;

        // center the grid horizontally
        int margin = (width - columns * itemW) / 2;
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) stickerList.getLayoutParams();
        lp.rightMargin = lp.leftMargin =margin;
        stickerList.requestLayout();
    }

    private boolean setupCategories(int containerHeight) {
        // Otherwise the column is hidden and the grid keeps the full width.
        boolean yes = !ResManageUtil.hasStickers();
        if (yes) {
            List<StickerCategory> categories = buildCategories();
            setupCategoryList(categories, containerHeight);
        } else {
            View view = findViewById(R.id.sticker_category);
            if (view != null) view.setVisibility(GONE);
        }
        return yes;
    }

    /**
     * The first argument of each category is the itemId a tap scrolls the grid to. The ranges are
     * what findCategory matches while the grid scrolls. Where ranges overlap the earlier entry
     * wins, so the order matters.
     */
    private static List<StickerCategory> buildCategories() {
        List<StickerCategory> sCategories = new ArrayList<>();
        sCategories.add(new StickerCategory(0, R.string.c_n_customer, new CodeRange(13760, 13775)));
        sCategories.add(new StickerCategory(13920, R.string.c_n_ketty, new CodeRange(13920, 13939)));
        sCategories.add(new StickerCategory(14051, R.string.c_n_cinnamoroll, new CodeRange(14051, 14084)));
        sCategories.add(new StickerCategory(14001, R.string.c_n_kuromi, new CodeRange(14001, 14029)));
        sCategories.add(new StickerCategory(13890, R.string.c_n_toushi, new CodeRange(13890, 13897)));
        sCategories.add(new StickerCategory(13941, R.string.c_n_graduate, new CodeRange(13941, 13960)));
        sCategories.add(new StickerCategory(13781, R.string.c_n_heart, new CodeRange(13821, 13830)));
        sCategories.add(new StickerCategory(13971, R.string.c_n_ball, new CodeRange(13971, 13980)));
        sCategories.add(new StickerCategory(13801, R.string.c_n_mask, new CodeRange(13801, 13812)));
        sCategories.add(new StickerCategory(13000, R.string.c_n_cute, new CodeRange(13000, 13155)));
        sCategories.add(new StickerCategory(13900, R.string.c_n_butterfly, new CodeRange(13900, 13911), new CodeRange(13870, 13883), new CodeRange(13840, 13845)));
        sCategories.add(new StickerCategory(13520, R.string.c_n_cloud, new CodeRange(13500, 13623)));
        sCategories.add(new StickerCategory(12300, R.string.c_n_feather, new CodeRange(12300, 12309)));
        sCategories.add(new StickerCategory(12100, R.string.c_n_green, new CodeRange(12100, 13257)));
        sCategories.add(new StickerCategory(13670, R.string.c_n_brush, new CodeRange(13650, 13736)));
        sCategories.add(new StickerCategory(13400, R.string.c_n_hand, new CodeRange(13400, 13413)));
        sCategories.add(new StickerCategory(11300, R.string.c_n_fruit, new CodeRange(11300, 11320), new CodeRange(11900, 11922)));
        sCategories.add(new StickerCategory(11100, R.string.c_n_head, new CodeRange(11100, 11134)));
        sCategories.add(new StickerCategory(11200, R.string.c_n_animal, new CodeRange(11200, 11269)));
        return sCategories;
    }

    private void setupCategoryList(List<StickerCategory> categories, int containerHeight) {
        // Rows are a 6.5th of the container, e.g. 390 px gives 60 px, but at least 26 dp. The list
        // must be non-empty, since its first category starts selected.
        int itemH = (int) (containerHeight / 6.5);
        itemH = Math.max(itemH, DisplayUtil.dpToPx(26));
        categories.get(0).selected = true;

        StickerCategoryAdapter adapter = new StickerCategoryAdapter(categories, itemH);
        // Category taps scroll the grid, and selection pairs restyle the visible rows.
        adapter.getClickPublisher().subscribe(this::scrollToCategory);
        adapter.getSelectionPublisher().subscribe((io.reactivex.functions.Consumer<Pair<Integer, Boolean>>) selection -> selectCategory(adapter, selection));
        categoryList.setAdapter(adapter);
        categoryList.setLayoutManager(new CenterLayoutManagerV(getContext()));
    }

    private void scrollToCategory(StickerCategory category) {
        // Set while ScrollListener itself clicked the category; the grid is already at that
        // category, so it is left alone.
        if (ignoreScroll) {
            return;
        }

        categoryList.getLayoutManager().smoothScrollToPosition(categoryList, new RecyclerView.State(), category.position);

        // Negative results (-1 for an empty list, -2 for no match) leave the grid where it is,
        // after the column has already scrolled.
        int firstPosition = indexOfCode(category.code);
        if (firstPosition < 0) return;

        // Removed so the jump does not select a category from whichever item lands at the edge; it
        // is added back 100 ms later.
        stickerList.removeOnScrollListener(scrollListener);

        // With 50 items, a match at 49 becomes 48. The next check turns the -1 produced by a
        // one-item list into 0.
        if (firstPosition >= stickerAdapter.getItemCount() - 1) {
            firstPosition = stickerAdapter.getItemCount() - 2; // never scroll further than the second-to-last item
        }

        if (firstPosition <= 0) firstPosition = 0;

        layoutManager.scrollToPositionWithOffset(firstPosition, 0);
        postDelayed(this::attachScrollListener, 100);
    }

    private void attachScrollListener() {
        // Removing first keeps a single registration even if this runs more than once.
        stickerList.removeOnScrollListener(scrollListener);
        stickerList.addOnScrollListener(scrollListener);
    }

    private void selectCategory(StickerCategoryAdapter adapter, Pair selection) {
        adapter.scheduleSelection(categoryList, selection);
    }

    public io.reactivex.subjects.PublishSubject<NamedColorItem> getClickPublisher() {
        return stickerAdapter.getClickPublisher();
    }

    public io.reactivex.subjects.PublishSubject<Pair<kotlin.Triple<Integer, Integer, Integer>, NamedColorItem>> getLongClickPublisher() {
        return stickerAdapter.getLongClickPublisher();
    }

    public void refreshItem(NamedColorItem model) {
        stickerAdapter.updateItem(model);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * Returns false for a null or empty key. Otherwise it refreshes the whole grid, shows the
     * long-press hint 500 ms later and returns true.
     */
    public boolean refreshWithDeleteHint(String key) {
        if (TextUtils.isEmpty(key)) return false;

        postDelayed(StickerPanel::showLongPressHint, 500);
        stickerAdapter.notifyDataSetChanged();
        return true;
    }

    private static void showLongPressHint() {
        ToastUtils.show(R.string.long_press_del_hint);
    }

    private final class ScrollListener extends RecyclerView.OnScrollListener {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // Does nothing until layoutItems has installed the category adapter.
            StickerCategoryAdapter self = (StickerCategoryAdapter) categoryList.getAdapter();
            if (self == null) {
                return;
            }

            List<NamedColorItem> items = stickerAdapter.getItems();
            if (AppUtils.isEmpty(items)) return;

            int p = layoutManager.findFirstVisibleItemPosition();
            int q = layoutManager.findLastVisibleItemPosition();

            // When scrolling down, the last visible item is checked instead of the first.
            if (dy > 0) {
                // Moving down, the category changes as soon as the next category's first item
                // enters at the bottom.
                p = q;
            }

            // Covers -1 from the layout manager when no item is visible.
            if (p < 0 || p > items.size() - 1) return;

            NamedColorItem item = items.get(p);

            int categoryPosition = self.findCategory(item.itemId);
            // No matching range, or a category already selected, means no change.
            if (categoryPosition < 0) return;
            if (self.isSelected(categoryPosition)) return;

            // Only a laid-out category row can be clicked; otherwise the selection waits for a
            // later scroll event.
            StickerCategoryAdapter.CategoryHolder holder = (StickerCategoryAdapter.CategoryHolder) categoryList.findViewHolderForAdapterPosition(categoryPosition);
            if (holder == null) {
                return;
            }
            // The flag is raised before the click, because the click synchronously reaches
            // scrollToCategory, which then returns early instead of jumping the grid.
            ignoreScroll = true;
            holder.itemView.performClick();

            // The column is scrolled here because scrollToCategory, which normally does it,
            // returned early.
            categoryList.getLayoutManager()
                    .smoothScrollToPosition(categoryList, new RecyclerView.State(), categoryPosition);

            // Clears the flag after 500 ms; scroll events in that window still select categories,
            // but their clicks do not move the grid.
            postDelayed(this::resetScrolling, 500);
        }

        private void resetScrolling() {
            ignoreScroll = false;
        }
    }
}
