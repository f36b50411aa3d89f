/*
 * Shows one row per FilterItem, each with a title, a seek bar over the item's own range and a
 * reset button. Seek bar events write the new value into the item before the optional listener is
 * told. Live dragging goes to onProgress, the decision to allow a drag to onItemAllowChange, the
 * end of a drag to onItemCommit, and a reset to onItemProgress. The adapter and its holders share
 * the items list and one listener, which can be set or replaced at any time. Every callback checks
 * the listener for null, so rows work without one.
 */
package com.privetra.fui.biz.process;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.privetra.common.image.MathUtils;
import com.privetra.fui.FuiApplication;
import com.privetra.fui.R;
import com.privetra.track.ButtonType;
import com.privetra.track.analytics.EventTracker;
import com.privetra.w.other.BaseViewHolder;

import java.util.List;

class FilterAdapter extends RecyclerView.Adapter<BaseViewHolder<FilterItem>> {
    private final Context context;
    private final List<FilterItem> items;
    private FilterListener listener;

    public interface FilterListener {
        boolean onItemAllowChange(FilterItem filterItem, double progress);

        void onItemCommit(FilterItem filterItem, double progress);

        void onItemProgress(FilterItem filterItem, double progress);

        void onProgress(double progress);
    }

    FilterAdapter(Context context, List<FilterItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public BaseViewHolder<FilterItem> onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new FilterHolder(LayoutInflater.from(this.context).inflate(R.layout.photo_process_panel_item, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(BaseViewHolder<FilterItem> baseViewHolder, int position) {
        FilterItem filterItem = this.items.get(position);
        // A null entry is skipped, so a recycled holder keeps the item and views of whatever it
        // last showed.
        if (filterItem != null) {
            ((FilterHolder) baseViewHolder).bind(position, filterItem);
        }
    }

    @Override
    public int getItemCount() {
        List<FilterItem> list = this.items;
        // A null list gives zero rows, so onBindViewHolder is never asked for a position in it.
        return list == null ? 0 : list.size();
    }

    /**
     * Returns the adapter so that creating it and setting the listener can be chained.
     */
    public FilterAdapter setListener(FilterListener filterListener) {
        this.listener = filterListener;
        return this;
    }

    /**
     * The holder listens both to its own seek bar and to its own reset button, and getItem() is
     * the FilterItem passed to the latest bind.
     */
    public class FilterHolder extends BaseViewHolder<FilterItem> implements View.OnClickListener, StartPointSeekBar.OnSeekBarChangeListener {
        @BindView(R.id.reset)
        ImageButton reset;
        @BindView(R.id.seek)
        StartPointSeekBar seek;
        @BindView(R.id.title)
        TextView title;

        public FilterHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
            this.seek.setOnSeekBarChangeListener(this);
            this.reset.setOnClickListener(this);
        }

        /**
         * When changed is true, the title gets the first colour and the black clear icon.
         * Otherwise it gets the second colour and the grey icon, marking a row left at its
         * default.
         */
        private void updateColors(boolean changed) {
            this.title.setTextColor(changed ? -16777216 : -7829368);
            this.reset.setImageResource(changed ? R.drawable.ic_v_clear_black : R.drawable.ic_v_clear_grey_2);
        }

        /**
         * Called from the reset button. onItemProgress then runs on a background thread, not on
         * the main thread.
         */
        private void commitProgress(double progress) {
            FilterItem filterItem = (FilterItem) getItem();
            filterItem.setValue(progress);
            FuiApplication.getInstance().runInBackground(() -> {
                if (FilterAdapter.this.listener != null) {
                    FilterAdapter.this.listener.onItemProgress(filterItem, progress);
                }
            });
        }

        /**
         * Unlike commitProgress, this notifies the listener at once, on the thread that delivered
         * the seek bar event.
         */
        private void applyProgress(double progress) {
            ((FilterItem) getItem()).setValue(progress);
            if (FilterAdapter.this.listener != null) {
                FilterAdapter.this.listener.onProgress(progress);
            }
        }

        @Override
        public void bind(int position, FilterItem filterItem) {
            super.bind(position, filterItem);
            this.title.setText(filterItem.labelRes);
            this.seek.setRange(filterItem.getMinValue(), filterItem.getMaxValue());
            // The seek bar's range is set from the item before its progress, so the stored value
            // is placed within the item's own minimum and maximum.
            double value = filterItem.getValue();
            this.seek.setProgress(value);
            // Uses approximatelyEqual instead of ==, so double values that differ only slightly
            // from the default are compared through MathUtils rather than exactly.
            updateColors(!MathUtils.approximatelyEqual(filterItem.getDefaultValue(), value));
        }

        @Override
        public void onProgressChanged(StartPointSeekBar startPointSeekBar, double progress) {
            applyProgress(progress);
        }

        @Override
        public boolean onSeekAllowed(StartPointSeekBar startPointSeekBar) {
            // The current progress is stored in the item whatever the answer. Without a listener
            // the answer is false, and the item still holds the new value.
            FilterItem filterItem = (FilterItem) getItem();
            double progress = startPointSeekBar.getProgress();
            filterItem.setValue(progress);
            if (FilterAdapter.this.listener == null) {
                return false;
            }
            return FilterAdapter.this.listener.onItemAllowChange(filterItem, progress);
        }

        @Override
        public void onSeekStop(StartPointSeekBar startPointSeekBar) {
            // With no listener, the end of a drag does nothing here: no tracking event, and the
            // row colours stay as they were before the drag.
            if (FilterAdapter.this.listener != null) {
                double progress = startPointSeekBar.getProgress();
                FilterItem filterItem = (FilterItem) getItem();
                EventTracker.track(getPageName(), ButtonType.Filter);
                // The colours are decided by the final progress. For example, a drag that ends
                // back on the default value turns the row back to its unchanged look.
                updateColors(!MathUtils.approximatelyEqual(filterItem.getDefaultValue(), progress));
                FilterAdapter.this.listener.onItemCommit((FilterItem) getItem(), progress);
            }
        }

        @Override
        public void onClick(View view) {
            // Only the reset button is registered with this click listener, so any click here
            // means a reset to the item's default.
            double defaultValue = ((FilterItem) getItem()).getDefaultValue();
            // The row and the item show the default at once. The listener is notified later, off
            // the main thread.
            updateColors(false);
            this.seek.setProgress(defaultValue);
            commitProgress(defaultValue);
        }
    }
}
