/*
 * Shows the category column and tracks which category is selected; after any tap, exactly one is
 * marked. A tap on an unselected category clears the old flag and sets the new one. It emits an
 * (index, selected) pair for each change on one subject, then the category itself on another. The
 * owner routes those pairs to scheduleSelection, which restyles visible rows after a short delay,
 * while bind restyles rows drawn later from the stored flags. findCategory maps an item code back
 * to a category through its ranges.
 */
package com.privetra.fui.bz.main.bottom.sticker;

import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.privetra.common.util.ViewUtil;
import com.privetra.fui.R;
import com.privetra.fui.editor.main.bottom.BottomPanelAdapter;
import com.privetra.track.Logger;
import com.privetra.w.other.BaseViewHolder;

import java.util.List;

class StickerCategoryAdapter extends RecyclerView.Adapter<StickerCategoryAdapter.CategoryHolder> {
    private final String TAG = StickerCategoryAdapter.class.getSimpleName();
    private final List<StickerCategory> categories;
    private final io.reactivex.subjects.PublishSubject<StickerCategory> clickPublisher = io.reactivex.subjects.PublishSubject.create();
    private final io.reactivex.subjects.PublishSubject<Pair<Integer, Boolean>> selectionPublisher = io.reactivex.subjects.PublishSubject.create();
    /**
     * Row height in pixels applied to every row; zero or less keeps the layout's height.
     */
    private final int itemHeight;

    StickerCategoryAdapter(List<StickerCategory> categories, int itemHeight) {
        this.categories = categories;
        this.itemHeight = itemHeight;
    }

    io.reactivex.subjects.PublishSubject<StickerCategory> getClickPublisher() {
        return clickPublisher;
    }

    io.reactivex.subjects.PublishSubject<Pair<Integer, Boolean>> getSelectionPublisher() {
        return selectionPublisher;
    }

    @Override
    public CategoryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater =  LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.activity_main_bottom_sticker_panel_category, parent, false);
        return new CategoryHolder(view);
    }

    @Override
    public void onViewRecycled(CategoryHolder holder) {
        super.onViewRecycled(holder);
    }

    @Override
    public void onBindViewHolder(CategoryHolder holder, int position) {
        holder.bind(position, categories.get(position));
    }

    @Override
    public int getItemCount() {
        return categories == null ? 0 : categories.size();
    }

    /**
     * Returns the index of the first category with a range containing code inclusively, or -2 when
     * none does. List order settles overlaps: in StickerPanel's list, code 13100 lies in both the
     * cute range 13000-13155 and the green range 12100-13257. It returns the cute index 9 because
     * that entry comes first.
     */
    int findCategory(int code) {
        int count = getItemCount();
        if (count < 0) return -1;
        for (int i = 0; i < count; i++) {
            // Null categories and null range arrays are skipped.
            if (categories.get(i) == null) continue;
            CodeRange[] ranges = categories.get(i).ranges;
            if (ranges == null) continue;

            for (CodeRange range : ranges) {
                if (range != null && range.start <= code && range.end >= code) {
                    return i;
                }
            }
        }
        return -2;
    }

    boolean isSelected(int position) {
        // Out-of-range positions, including -2 from findCategory, read as not selected.
        if (position < 0 || position > getItemCount() - 1) return false;
        return categories.get(position).selected;
    }

    /**
     * A selected row hides its divider and gets the selected text style.
     */
    private void updateSelection(boolean selected, TextView nameView, View divider) {
        divider.setVisibility(selected ? View.GONE : View.VISIBLE);
        BottomPanelAdapter.setTextSelected(nameView, selected);
    }

    public class CategoryHolder extends BaseViewHolder<StickerCategory> {
        private final TextView nameView;
        private final View divider;

        private CategoryHolder(View view) {
            super(view);
            nameView = view.findViewById(R.id.name);
            divider = view.findViewById(R.id.divider);
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            // The height is overridden only when the inflated view already has layout params and a
            // positive height was given.
            if (lp != null && StickerCategoryAdapter.this.itemHeight > 0) {
                lp.height = StickerCategoryAdapter.this.itemHeight;
            }
            view.setOnClickListener(this::onClick);
            ViewUtil.setSelectableBackground(getContext(), view);
        }

        private void onClick(View v) {
            StickerCategory category = getItem();
            // Tapping the current category emits nothing on either subject.
            if (category.selected) {
                return; // just ignore same
            }
            // One pass in index order clears every selected flag and sets the tapped one,
            // publishing a pair per change; the else branch is reached for the tapped category
            // because it was just shown to be unselected.
            for (int i = 0; i < getItemCount(); ++i) {
                StickerCategory c = categories.get(i);
                if (c.selected) {
                    c.selected = false;
                    selectionPublisher.onNext(new Pair<>(i, false));
                } else if (c == category) {
                    c.selected = true;
                    selectionPublisher.onNext(new Pair<>(i, true));
                }
            }
            // The index is stored on the category so click subscribers can scroll to it; the
            // identity lookup falls back to 0 when the category is not in the list.
            category.position = indexOfCategory(category);
            // Emitted after all selection pairs, so subscribers see the new flags already set.
            clickPublisher.onNext(category);
        }

        private int indexOfCategory(StickerCategory category) {
            for (int i = 0; i < getItemCount(); ++i) {
                if (category == categories.get(i)) {
                    return i;
                }
            }
            return 0;
        }

        @Override
        public void bind(int position, StickerCategory model) {
            // Restyling from the stored flag keeps rows that scroll into view consistent,
            // including rows whose delayed restyle found no holder.
            super.bind(position, model);
            nameView.setText(model.nameRes);
            updateSelection(model.selected, nameView, divider);
        }
    }

    public void scheduleSelection(RecyclerView list, Pair<Integer, Boolean> selection) {
        if (list == null) return;

        // Waits 50 ms before restyling; the flags are already updated, so this only touches the
        // visible row.
        list.postDelayed(() -> applySelection(list, selection), 50);
    }

    private void applySelection(RecyclerView list, Pair selection) {
        // Only rows currently laid out have a holder; for any other row the miss is logged and
        // bind applies the style when the row appears.
        StickerCategoryAdapter.CategoryHolder holder = (StickerCategoryAdapter.CategoryHolder)
                list.findViewHolderForAdapterPosition((Integer) selection.first);

        if (holder == null) {
            Logger.log(TAG, "holder null for position: %d, selected: %b", selection.first, selection.second);
            return;
        }

        Logger.log(TAG, "position: %d, selected: %b", selection.first, selection.second);
        updateSelection((Boolean) selection.second, holder.nameView, holder.divider);
    }
}
