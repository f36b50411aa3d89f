/*
 * Base RecyclerView adapter that keeps selected positions as Integers in the order they were
 * chosen, capped at maxSelection. When the cap is reached and evictOldest is set, the earliest
 * pick is dropped to make room; otherwise new picks are ignored. Subclasses implement
 * notifyItemSelectionChanged, which is called after changes with an item position or -1 for bulk
 * changes. The list round-trips through a Bundle, and selectRange applies drag gestures through
 * setItemSelected.
 */
package com.privetra.fui.pickers.imagepicker;

import android.os.Bundle;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public abstract class SelectableAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    /**
     * Insertion order matters: element 0 is the oldest pick, which eviction removes.
     */
    private ArrayList<Integer> selectedIndices;
    private final boolean evictOldest;
    private final int maxSelection;
    /**
     * selectRange gives positions the drag enters selectMode, and positions it leaves !selectMode.
     */
    private boolean selectMode;

    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
    }

    public interface SelectionListener {
        void onSelectionChanged(int type, int selectedCount, int all);
    }

    protected SelectableAdapter(int maxSelection, boolean evictOldest) {
        this.maxSelection = maxSelection;
        this.evictOldest = evictOldest;
        selectedIndices = new ArrayList<>();
    }

    private static final String SELECTED_ITEMS = "selected_indices";

    protected void saveState(Bundle outState) {
        saveSelection(SELECTED_ITEMS, outState);
    }

    private void saveSelection(String key, Bundle outState) {
        outState.putSerializable(key, selectedIndices);
    }

    protected void restoreState(Bundle savedInstance) {
        restoreSelection(SELECTED_ITEMS, savedInstance);
    }

    private void restoreSelection(String key, Bundle savedInstance) {
        // Replaces the list only when the key is present; a null stored value yields an empty
        // list.
        final boolean normal = savedInstance != null && savedInstance.containsKey(key);
        if (normal) {
            selectedIndices = (ArrayList<Integer>) savedInstance.getSerializable(key);
            if (selectedIndices == null) {
                selectedIndices = new ArrayList<>();
            } else {
                notifyItemSelectionChanged(-1);
            }
        }
    }

    /**
     * Selecting an already selected index changes nothing, and so does selecting when full without
     * eviction. Example: max 3 with eviction and [2,5,7] selected; selecting 9 evicts 2 and leaves
     * [5,7,9].
     */
    public final synchronized void setItemSelected(int index, boolean selected) {
        if (selected) {
            if (!selectedIndices.contains(index)) {
                if (selectedIndices.size() < maxSelection) {
                    boolean added = addIndex(index);
                    if (added) updateItem(index);
                } else if (selectedIndices.size() == maxSelection && evictOldest) {
                    removeFirstIndex();
                    boolean added = addIndex(index);
                    if (added) updateItem(index);
                }
            }
        } else {
            if (selectedIndices.contains(index)) {
                // The Integer cast removes by value, not by list position.
                selectedIndices.remove((Integer) index);
                updateItem(index);
            }
        }
    }

    protected void updateItem(int index) {
        if (index < 0) return;
        notifyItemChanged(index);
        notifyItemSelectionChanged(index);
    }

    /**
     * Clears without any notification, so callers must refresh the views themselves.
     */
    protected void clearSelectedList() {
        selectedIndices.clear();
    }

    protected boolean addIndex(int index) {
        if (index < 0) return false;
        return selectedIndices.add(index);
    }

    protected void clearAll() {
        selectedIndices.clear();
        notifyDataSetChanged();
        notifyItemSelectionChanged(-1);
    }

    /**
     * Only redraws the evicted item; the caller's updateItem then notifies the selection listener.
     */
    private int removeFirstIndex() {
        int index = selectedIndices.get(0);
        selectedIndices.remove(0);
        notifyItemChanged(index);
        return index;
    }

    /**
     * Always redraws and notifies, even when a full, non-evicting list rejects the index. Returns
     * true only when the index was added.
     */
    protected boolean toggleIndex(int index) {
        boolean added;
        if (selectedIndices.contains(index)) {
            selectedIndices.remove((Integer) index);
            added = false;
        } else {
            if (selectedIndices.size() < maxSelection) {
                added = addIndex(index);
            } else if (selectedIndices.size() == maxSelection && evictOldest) {
                removeFirstIndex();
                added = addIndex(index);
            } else {
                added = false;
            }
        }
        updateItem(index);
        return added;
    }

    /**
     * Redraws the item but does not call notifyItemSelectionChanged.
     */
    protected void removeIndex(int index) {
        int pos = selectedIndices.indexOf(index);
        if (pos < 0) return;
        selectedIndices.remove(pos);
        notifyItemChanged(index);
    }

    abstract void notifyItemSelectionChanged(int index);

    @Override
    public void onBindViewHolder(VH holder, int index) {
        // Tags the row view with its holder so the holder can be found from the view.
        holder.itemView.setTag(holder);
    }

    /**
     * Updates the selection of the items dragged over between {@code start} and {@code min},
     * limited to the maximum selection count.
     *
     * @param start start position
     * @param min   current position
     * @param end   end position
     */
    public final void selectRange(int start, int min, int end, int max) {
        if (min < start) {
            if (end < min) {
                for (int i = end; i < min; i++) setItemSelected(i, !selectMode);
            } else {
                int endBound = start - min >= maxSelection ? min + maxSelection : start;
                for (int i = min; i < endBound; i++) setItemSelected(i, selectMode);
            }
        } else if (min > start) {
            if (end > min) {
                for (int i = min + 1; i <= end; i++) setItemSelected(i, !selectMode);
            } else {
                int startBound = min - start >= maxSelection ? min - maxSelection : start;
                for (int i = startBound + 1; i <= min; i++) setItemSelected(i, selectMode);
            }
        } else if (min == start) {
            if (start == end) {
                end++;
                max++;
            }
            for (int i = end; i < max; i++) setItemSelected(i, !selectMode);
        }
    }

    /**
     * Gets the number of selected items
     *
     * @return The number of selected items
     */
    public final int getSelectedCount() {
        return selectedIndices.size();
    }

    /**
     * Indicates if the item at position is selected
     *
     * @param index Index of item to check
     * @return True if the item is selected
     */
    public final boolean isSelected(int index) {
        return selectedIndices.contains(index);
    }

    /**
     * Returns the indices of all selected items
     *
     * @return Array of all selected items
     */
    public final Integer[] getSelectedIndices() {
        return selectedIndices.toArray(new Integer[selectedIndices.size()]);
    }

}
