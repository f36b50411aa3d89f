/*
 * Drives a horizontal row of category tabs, one per PendingAction, and gives each an equal share
 * of the screen width. A tap on an unselected tab sets its extra field to the tab's index and
 * emits the item on clickSubject. For an animated tab, the tap also moves the isSelected flag and
 * emits (index, selected) pairs on selectSubject. A subscriber can pass each pair to
 * scheduleSelectUpdate, which restyles the matching on-screen tab 50 ms later. Selection state
 * lives in the shared PendingAction objects, and bind reads it back from them.
 */
package com.privetra.fui.editor.main.bottom;

import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.privetra.common.util.DisplayUtil;
import com.privetra.fui.R;
import com.privetra.fui.editor.main.PendingAction;
import com.privetra.track.Logger;
import com.privetra.w.other.BaseViewHolder;

import java.util.List;

class CategoryAdapter extends RecyclerView.Adapter {
    private final String TAG = CategoryAdapter.class.getSimpleName();
    private final io.reactivex.subjects.PublishSubject<PendingAction> clickSubject = io.reactivex.subjects.PublishSubject.create();
    private final io.reactivex.subjects.PublishSubject<Pair<Integer, Boolean>> selectSubject = io.reactivex.subjects.PublishSubject.create();
    private final List<PendingAction> categories;
    /**
     * Fixed in the constructor. Later changes to the list size do not resize the tabs.
     */
    private final int itemWidth;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        bindHolder((CategoryHolder) holder, position);
    }

    @Override
    public void onViewRecycled(final RecyclerView.ViewHolder holder) {
        recycleHolder((CategoryHolder) holder);
    }

    CategoryAdapter(final List<PendingAction> categories) {
        this.categories = categories;
        // Needs a non-empty list: null or empty gives a count of 0, and integer division by zero
        // throws. For example, a 1080 px screen with 4 categories gives 270.
        itemWidth = DisplayUtil.screenWidth / getItemCount();
    }

    io.reactivex.subjects.PublishSubject<PendingAction> getClickSubject() {
        return clickSubject;
    }

    io.reactivex.subjects.PublishSubject<Pair<Integer, Boolean>> getSelectSubject() {
        return selectSubject;
    }

    public class CategoryHolder extends BaseViewHolder<PendingAction> {
        private final TextView label;
        private final View spot;

        private CategoryHolder(final View view) {
            super(view);
            label = view.findViewById(R.id.text);
            spot = view.findViewById(R.id.spot);
            final ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            // The width never drops below the bottom_category_item_width dimension, so many
            // categories widen the row instead of shrinking the tabs.
            if (layoutParams != null && itemWidth > 0)
                layoutParams.width = Math.max(DisplayUtil.getDimen(R.dimen.bottom_category_item_width), itemWidth);
            view.setOnClickListener(this::onItemClick);
        }

        private void onItemClick(final View view) {
            final PendingAction item = getItem();
            // Tapping the tab that is already selected does nothing.
            if (item.isSelected) return;
            // Non-animated tabs report the click without touching any selection flags.
            if (!item.animated) {
                item.extra = indexOf(item);
                clickSubject.onNext(item);
                return;
            }
            // Deselect the previous category and select the clicked one
            for (int i = 0; i < getItemCount(); i++) {
                final PendingAction e = categories.get(i);
                // With tab 0 selected, tapping tab 2 emits (0,false) and then (2,true). The
                // clicked tab is never selected at this point, so it always reaches the else
                // branch.
                if (e.isSelected) {
                    e.isSelected = false;
                    selectSubject.onNext(new Pair<>(i, e.isSelected));
                } else if (e == item) {
                    e.isSelected = true;
                    selectSubject.onNext(new Pair<>(i, e.isSelected));
                }
            }
            item.extra = indexOf(item);
            clickSubject.onNext(item);
        }

        /**
         * Compares by identity, not equals. Returns 0 when the item is not found, which cannot be
         * told apart from the first tab.
         */
        private int indexOf(final PendingAction item) {
            for (int i = 0; i < getItemCount(); i++) {
                if (item == categories.get(i)) return i;
            }
            return 0;
        }

        @Override
        public void bind(final int position, final PendingAction item) {
            super.bind(position, item);
            label.setText(item.actionType);
            setSpotState(item.isSelected, label, spot);
        }
    }

    /**
     * INVISIBLE keeps the spot's space, so the label does not shift when selection moves.
     */
    private void setSpotState(final boolean isSelected, final TextView label, final View spot) {
        spot.setVisibility(isSelected ? View.VISIBLE : View.INVISIBLE);
        BottomPanelAdapter.setTextSelected(label, isSelected);
    }

    public CategoryHolder createHolder(final ViewGroup parent, final int viewType) {
        final View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_main_first_category_item, parent, false);
        return new CategoryHolder(root);
    }


    public void recycleHolder(final CategoryHolder holder) {
        super.onViewRecycled(holder);
    }

    public void bindHolder(final CategoryHolder holder, final int position) {
        holder.bind(position, categories.get(position));
    }

    @Override
    public int getItemCount() {
        return categories == null ? 0 : categories.size();
    }

    /**
     * A null view is ignored. Otherwise the update runs later on the view's message queue.
     */
    public void scheduleSelectUpdate(final RecyclerView view, final Pair<Integer, Boolean> pair) {
        if (view == null) return;
        view.postDelayed(() -> applySelectUpdate(view, pair), 50);
    }

    private void applySelectUpdate(final RecyclerView view, final Pair pair) {
        // The holder is looked up when the update runs, not when it was scheduled.
        final CategoryHolder holder = (CategoryHolder) view.findViewHolderForAdapterPosition((Integer) pair.first);
        if (holder == null) {
            Logger.log(TAG, "holder null for position: %d, selected: %b", pair.first, pair.second);
            // Off-screen tabs are skipped; they get the right style from isSelected at their next
            // bind.
            return;
        }
        Logger.log(TAG, "position: %d, selected: %b", pair.first, pair.second);
        setSpotState((Boolean) pair.second, holder.label, holder.spot);
    }
}
