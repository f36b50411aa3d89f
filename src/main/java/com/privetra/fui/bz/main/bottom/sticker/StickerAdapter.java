/*
 * Binds NamedColorItem entries to square grid cells and turns taps into events on two RxJava
 * subjects. The owner supplies the list through setItems and a cell size through setItemSize. The
 * size must be set before cells are created, because each holder reads itemSize only in its
 * constructor. A tap publishes the bound item, and a long press publishes the item together with
 * the cell's screen position. Clip-art, stamp and sticker entries show an add icon with a label,
 * while every other entry loads its image file through Picasso.
 */
package com.privetra.fui.bz.main.bottom.sticker;

import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.privetra.common.util.AppUtils;
import com.privetra.fui.R;
import com.privetra.fui.bz.pickers.cache.ClipArtItem;
import com.privetra.fui.bz.pickers.cache.StampItem;
import com.privetra.fui.bz.pickers.cache.StickerItem;
import com.privetra.fui.bz.pickers.item.NamedColorItem;
import com.privetra.fui.utils.image.PicassoHolder;
import com.privetra.picasso.MemoryPolicy;
import com.privetra.w.other.BaseViewHolder;

import java.util.List;

class StickerAdapter extends RecyclerView.Adapter<StickerAdapter.StickerHolder> {
    /**
     * Emits the bound item on each tap; as a PublishSubject it delivers only to observers
     * subscribed at that moment.
     */
    private final io.reactivex.subjects.PublishSubject<NamedColorItem> clickPublisher = io.reactivex.subjects.PublishSubject.create();
    /**
     * Emits on long press a triple of screen x, the y one cell height above the cell, and half the
     * cell width, paired with the item.
     */
    private final io.reactivex.subjects.PublishSubject<Pair<kotlin.Triple<Integer, Integer, Integer>, NamedColorItem>> longClickPublisher = io.reactivex.subjects.PublishSubject.create();
    private List<NamedColorItem> items;
    /**
     * Cell edge in pixels; a value below 1 leaves the layout's own size untouched.
     */
    private int itemSize;

    io.reactivex.subjects.PublishSubject<NamedColorItem> getClickPublisher() {
        return clickPublisher;
    }

    io.reactivex.subjects.PublishSubject<Pair<kotlin.Triple<Integer, Integer, Integer>, NamedColorItem>> getLongClickPublisher() {
        return longClickPublisher;
    }

    @Override
    public StickerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater =  LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.sticker_item, parent, false);
        return new StickerHolder(view);
    }

    @Override
    public void onViewRecycled(StickerHolder holder) {
        // Stops any running animation on the cell so it does not continue after the cell is
        // rebound to another item.
        holder.itemView.clearAnimation();
        super.onViewRecycled(holder);
    }

    @Override
    public void onBindViewHolder(StickerHolder holder, int position) {
        // items is non-null here, since getItemCount returns 0 until setItems has stored a list.
        holder.bind(position, items.get(position));
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    List<NamedColorItem> getItems() {
        return items;
    }

    public void setItems(List<NamedColorItem> items) {
        // A null list is ignored, keeping the previous list and skipping the refresh.
        if (items == null) return;
        this.items = items;
        notifyDataSetChanged();
    }

    void setItemSize(int itemSize) {
        this.itemSize = itemSize;
    }

    void updateItem(NamedColorItem newItem) {
        // A found index (above -1) rebinds just that row; otherwise the whole grid is refreshed,
        // which also covers an item not in the list.
        int index = AppUtils.indexOf(newItem, items);
        if (index > -1) {
            notifyItemChanged(index);
        } else {
            notifyDataSetChanged();
        }
    }

    public class StickerHolder extends BaseViewHolder<NamedColorItem> {
        private ImageView imageView;
        private View vipTag;
        private TextView logoView;

        /**
         * Runs once per created cell, so the itemSize current at creation fixes this cell's size;
         * a later setItemSize only affects cells created afterwards.
         */
        private StickerHolder(View view) {
            super(view);
            imageView = view.findViewById(R.id.picasso_image);
            vipTag = view.findViewById(R.id.vip_tag);
            logoView = view.findViewById(R.id.logo);

            view.setOnClickListener(this::onClick);
            // Without a positive size the cell keeps its layout size and gets no long-click
            // listener.
            if (itemSize < 1) return;

            ViewGroup.LayoutParams lp = view.getLayoutParams();
            lp.width = lp.height = itemSize;
            FrameLayout.LayoutParams lpImage = (FrameLayout.LayoutParams) imageView.getLayoutParams();
            if (lpImage == null) return;
            // The image is inset by an eighth of the cell on each side, e.g. a 120 px cell gives a
            // 15 px margin all around.
            int margin = itemSize / 8;
            lpImage.bottomMargin = lpImage.rightMargin = lpImage.topMargin = lpImage.leftMargin = margin;

            // The long press is wired only when the size was positive and the image had
            // FrameLayout params.
            view.setOnLongClickListener(this::onLongClick);
        }

        private void onClick(View v) {
            clickPublisher.onNext(getItem());
        }

        private boolean onLongClick(View v) {
            int[] xy = new int[2];
            v.getLocationOnScreen(xy);
            // With the cell at screen (100, 500) and 80 px square this yields (100, 420, 40): the
            // point one cell height above its top-left corner, plus half its width.
            kotlin.Triple<Integer, Integer, Integer> location = new kotlin.Triple<>(xy[0], xy[1] - v.getHeight(), v.getWidth() / 2);
            Pair<kotlin.Triple<Integer, Integer, Integer>, NamedColorItem> pair = new Pair<>(location, getItem());
            longClickPublisher.onNext(pair);
            // Returning true consumes the long press, so no tap is delivered after it.
            return true;
        }

        @Override
        public void bind(int position, NamedColorItem model) {
            super.bind(position, model);
            // Set on every bind because holders are reused across items.
            vipTag.setVisibility(model.isVIP ? View.VISIBLE: View.GONE);

            if (model instanceof ClipArtItem
                    || model instanceof StampItem
                    || model instanceof StickerItem) {
                logoView.setVisibility(View.VISIBLE);
                imageView.setImageResource(R.drawable.ic_v_add_black);

                // Stamp and sticker entries each get their own label string.
                if (model instanceof StampItem) logoView.setText(R.string.p_t_qrcode);
                if (model instanceof StickerItem) logoView.setText(R.string.stamp_tile);
            } else {
                logoView.setVisibility(View.GONE);
                if (model.isCustomSet()) {
                    // Custom-set images skip Picasso's memory cache, so the file is read again on
                    // each bind, and they fall back to the launcher icon if loading fails.
                    PicassoHolder.picasso.load("file://" + model.getPath())
                            .memoryPolicy(MemoryPolicy.NO_CACHE)
                            .error(R.mipmap.ic_launcher)
                            .into(imageView);
                } else {
                    // Built-in images use Picasso's default caching and have no error placeholder.
                    PicassoHolder.picasso.load("file://" + model.getPath())
                            .into(imageView);
                }
            }
        }
    }
}
