/*
 * Horizontal list of image thumbnails. setItems replaces the data, and each row binds through
 * ItemHolder, which refreshes the check mark, VIP tag and thumbnail and plays a slide animation
 * timed by lastTouch. A row click reports its item to the listener, which calls selectItem back to
 * move the single selected flag and refresh only the visible rows involved.
 */
package com.privetra.fui.bz.auspicious;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.privetra.common.util.AnimationHelper;
import com.privetra.fui.R;
import com.privetra.w.other.BaseViewHolder;

import java.util.List;

class AuspiciousAdapter extends RecyclerView.Adapter {
    private List<Auspicious> items;
    /**
     * Set by the loader's scroll listener: the current time while scrolling with negative dx, the
     * negated time for other scrolls, and 0 once scrolling stops. It is handed to the slide
     * animation on each bind.
     */
    private long lastTouch;
    private OnSelectListener listener;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        ItemHolder holder = this.createItemHolder(parent, type);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder vh, int position) {
        this.bindItem((ItemHolder) vh, position);
    }

    AuspiciousAdapter(OnSelectListener listener) {
        this.listener = listener;
    }

    void setAnimTime(long lastTouch) {
        this.lastTouch = lastTouch;
    }

    /**
     * The second argument receives the view type from onCreateViewHolder, not a position. Every
     * row uses the same layout.
     */
    public ItemHolder createItemHolder(ViewGroup parent, int position) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        int resource = R.layout.activity_auspicious_item;
        boolean attachToRoot = false;
        View view = inflater.inflate(resource, parent, attachToRoot);
        ItemHolder holder = new ItemHolder(view);
        return holder;
    }

    /**
     * Binds nothing while the list is null or empty.
     */
    public void bindItem(ItemHolder holder, int position) {
        final List<Auspicious> items = this.items;
        if (items == null || items.isEmpty()) {
            return;
        }
        holder.bind(position, items.get(position));
    }

    @Override
    public int getItemCount() {
        return this.items == null ? 0 : this.items.size();
    }

    void setItems(List<Auspicious> items) {
        this.items = items;
        this.notifyDataSetChanged();
    }

    /**
     * The first loop clears the first selected item it finds and refreshes its row, then stops, so
     * it relies on at most one item being selected. The given item is then flagged and its row
     * refreshed, and a null item just clears the selection. Rows that are off screen give a null
     * holder and pick up the new state when they are next bound.
     */
    void selectItem(RecyclerView recycler, Auspicious item) {
        if (this.items == null) {
            return;
        }

        int i;
        Auspicious auspicious;

        // remove selected state from previous item.
        for (i = 0; i < this.items.size(); i++) {
            auspicious = this.items.get(i);
            if (!auspicious.isSelected) {
                continue;
            }
            auspicious.isSelected = false;
            ItemHolder holder = (ItemHolder) recycler.findViewHolderForAdapterPosition(i);
            this.updateItemView(holder, auspicious);
            break;
        }

        if (item == null) {
            return;
        }

        // active selected state for current item.
        item.isSelected = true;
        for (i = 0; i < this.items.size(); i++) {
            if (this.items.get(i) != item) {
                continue;
            }
            ItemHolder holder = (ItemHolder) recycler.findViewHolderForAdapterPosition(i);
            this.updateItemView(holder, item);
        }
    }

    /**
     * Skips a missing holder or item. Hidden marks use INVISIBLE rather than GONE, so the row
     * layout does not shift. Thumbnails are always tinted black.
     */
    private void updateItemView(ItemHolder holder, Auspicious item) {
        if (item == null) {
            return;
        }
        if (holder == null) {
            return;
        }
        int visible = View.VISIBLE;
        int gone = View.INVISIBLE;

        holder.checkView.setVisibility(item.isSelected ? visible : gone);
        holder.vipTagView.setVisibility(item.isVIP ? visible : gone);

        holder.imageView.setImage(item.thumb, Color.BLACK);
    }

    interface OnSelectListener {
        void onSelected(Auspicious item);
    }

    /**
     * Looks up the row's subviews once. A click reports whichever item was last bound to this
     * holder.
     */
    class ItemHolder extends BaseViewHolder<Auspicious> {
        ImageView checkView;
        View vipTagView;
        View rootView;
        AuspiciousImage imageView;

        ItemHolder(View itemView) {
            super(itemView);
            rootView = itemView.findViewById(R.id.root);
            imageView = itemView.findViewById(R.id.picasso);
            checkView = itemView.findViewById(R.id.check);
            vipTagView = itemView.findViewById(R.id.vip_tag);
            itemView.setOnClickListener(this::notifySelected);
        }

        private void notifySelected(View view) {
            listener.onSelected(this.getItem());
        }

        @Override
        public void bind(int position, Auspicious item) {
            super.bind(position, item);
            AuspiciousAdapter.this.updateItemView(this, item);
            AnimationHelper.slideBottomItem(this.rootView, AuspiciousAdapter.this.lastTouch);
        }
    }
}
