/*
 * Feeds a list of ArtStamp items into a RecyclerView, showing each item's thumbnail, a check mark
 * when its isSelected flag is set and a tag when isVIP is set. Selection state lives in the
 * ArtStamp objects themselves. selectStamp moves that flag and repaints only the rows now on
 * screen, and rows bound later read the flag in bind. Taps on a row go to the ItemClickListener
 * given to the constructor, and each bind plays a slide animation timed by the value set through
 * setScrollTime.
 */
package com.privetra.stamp.edit;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.privetra.common.util.AnimationHelper;
import com.privetra.stamp.R;
import com.privetra.stamp.edit.entity.ArtStamp;
import com.privetra.w.other.BaseViewHolder;

import java.util.List;

class StampAdapter extends RecyclerView.Adapter {

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((StampViewHolder) holder, position);
    }

    /**
     * Held by reference exactly as passed to setStamps, so selection flags changed here are seen
     * by whoever else holds the list.
     */
    private List<ArtStamp> stamps;
    private ItemClickListener itemClickListener;
    /**
     * Passed to the slide animation on every bind; zero until setScrollTime is called.
     */
    private long scrollTime;

    StampAdapter(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    void setScrollTime(long scrollTime) {
        this.scrollTime = scrollTime;
    }

    public StampViewHolder inflateHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.activity_stamp_edit_item, parent, false);
        return new StampViewHolder(view);
    }

    public void bindHolder(StampViewHolder holder, int position) {
        // With no list there is nothing to bind, and getItemCount reports zero in that case too.
        if (stamps == null || stamps.isEmpty()) return;
        ArtStamp artStamp = stamps.get(position);
        holder.bind(position, artStamp);
    }

    @Override
    public int getItemCount() {
        return stamps == null ? 0 : stamps.size();
    }

    void setStamps(List<ArtStamp> stamps) {
        this.stamps = stamps;
        // Rebinds every row, because the whole list may have been replaced.
        notifyDataSetChanged();
    }

    void selectStamp(RecyclerView recycler, ArtStamp artStamp) {
        if (stamps == null) return;
        for (int i = 0; i < stamps.size(); i++) {
            ArtStamp temp = stamps.get(i);
            // Stops at the first selected item found, so one call clears at most one old flag.
            if (temp.isSelected) {
                temp.isSelected = false;
                // Null when that row is off screen; updateHolder then skips it and the next bind
                // shows the cleared flag.
                StampViewHolder holder = (StampViewHolder) recycler.findViewHolderForAdapterPosition(i);
                updateHolder(holder, temp);
                break;
            }
        }
        // A null target only clears the current selection.
        if (artStamp == null) return;
        artStamp.isSelected = true;
        for (int i = 0; i < stamps.size(); i++) {
            // Compared by identity, so a row is repainted only when the target is the very object
            // held in the list; the flag is set on the target either way.
            if (stamps.get(i) != artStamp) continue;
            StampViewHolder holder = (StampViewHolder) recycler.findViewHolderForAdapterPosition(i);
            updateHolder(holder, artStamp);
        }
    }

    private void updateHolder(StampViewHolder holder, ArtStamp artStamp) {
        if (artStamp != null && holder != null) {
            // INVISIBLE rather than GONE keeps each row's layout the same whether or not the marks
            // are shown.
            holder.checkView.setVisibility(artStamp.isSelected ? View.VISIBLE : View.INVISIBLE);
            holder.vipTagView.setVisibility(artStamp.isVIP ? View.VISIBLE : View.INVISIBLE);
            holder.thumbView.setImageResource(artStamp.getThumb());
        }
    }

    class StampViewHolder extends BaseViewHolder<ArtStamp> {
        ImageView thumbView, checkView;
        View rootView, vipTagView;

        StampViewHolder(View itemView) {
            super(itemView);
            rootView = itemView.findViewById(R.id.root);
            thumbView = itemView.findViewById(R.id.picasso);
            checkView = itemView.findViewById(R.id.check);
            vipTagView = itemView.findViewById(R.id.vip_tag);

            itemView.setOnClickListener(this::onRootClick);
        }

        private void onRootClick(View v) {
            // Passes this holder's getItem() to the listener given to the adapter's constructor.
            itemClickListener.onItemClick(getItem());
        }

        @Override
        public void bind(int position, ArtStamp artStamp) {
            super.bind(position, artStamp);
            // Runs after super.bind so the holder is repainted from the item just bound, including
            // its selection flag.
            StampAdapter.this.updateHolder(this, artStamp);
            AnimationHelper.slideBottomItem(rootView, scrollTime);
        }
    }

    interface ItemClickListener {
        void onItemClick(ArtStamp artStamp);
    }
}
