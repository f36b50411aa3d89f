/*
 * Lists poster entries as thumbnails with a selection check and a VIP tag; the entries are either
 * built-in templates or user-saved SavingPoster items. Saved posters are inserted at the front,
 * which lets hasSavedPosters inspect only the first entry. Thumbnails come from a local file path
 * for saved posters and from PosterRegistry's drawable for templates. selectEntity moves the
 * isSelected flag and redraws the affected visible rows directly through bindEntity instead of
 * notifying the adapter. Taps go to PreviewListener.onEntityClick. A long press on a saved poster
 * opens a popup, and the popup's result triggers onLongPress.
 */
package com.privetra.fui.poster;

import io.reactivex.functions.Consumer;
import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.privetra.common.util.AnimationHelper;
import com.privetra.common.util.AppUtils;
import com.privetra.fui.R;
import com.privetra.fui.bz.poster.entity.Entity;
import com.privetra.fui.bz.poster.entity.SavingPoster;
import com.privetra.fui.utils.PopupHelper;
import com.privetra.fui.utils.image.PicassoHolder;
import com.privetra.w.other.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

class PosterPreviewAdapter extends RecyclerView.Adapter<PosterPreviewAdapter.PreviewHolder> {

    /**
     * Null until setEntities or an insert runs; the list given to setEntities is held by reference
     * and edited in place by the insert and remove methods, so it must be mutable.
     */
    private List<Entity> entities;

    private final int kind;
    private PreviewListener listener;
    /**
     * Passed to the slide-in animation on every bind.
     */
    private long timestamp;

    PosterPreviewAdapter(PreviewListener listener) {
        kind = 0;
        this.listener = listener;
    }

    void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public PreviewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_poster_preview_item, parent, false);
        return new PreviewHolder(root);
    }

    @Override
    public void onBindViewHolder(PreviewHolder holder, int position) {
        if (entities == null || entities.isEmpty()) {
            return;
        }
        holder.bind(position, entities.get(position));
    }

    @Override
    public int getItemCount() {
        return entities == null ? 0 : entities.size();
    }

    /**
     * Returns null for both negative results of indexOfId.
     */
    Entity getEntity(int id) {
        int index = indexOfId(id);
        if (index < 0) {
            return null;
        }
        return entities.get(index);
    }

    /**
     * Returns -1 when the list is null or empty and -2 when there are entries but no id matches,
     * so callers only test for a negative value. For example, ids [5, 9] with id 9 give 1, and
     * with id 7 give -2.
     */
    int indexOfId(int id) {
        if (getItemCount() < 1) {
            return -1;
        }
        for (int i = 0; i < entities.size(); i++) {
            Entity entity = entities.get(i);
            if (entity.id == id) {
                return i;
            }
        }

        return -2;
    }

    //是否有用户自定义的海报保存
    boolean hasSavedPosters() {
        // Saved posters are only ever inserted at index 0, so if any exist the first entry is one
        // of them.
        if (entities == null || entities.isEmpty()) {
            return false;
        }
        return entities.get(0) instanceof SavingPoster;
    }

    //移除自定义海报
    boolean removePoster(int cid) {
        if (entities == null) {
            return false;
        }
        // Only SavingPoster entries are compared, by cid, and the first match is removed.
        int index = -1;
        for (int i = 0; i < entities.size(); i++) {
            Entity e = entities.get(i);
            if (!(e instanceof SavingPoster)) {
                continue;
            }
            if (((SavingPoster) e).cid == cid) {
                index = i;
                break;
            }
        }
        if (index < 0) {
            return false;
        }
        entities.remove(index);
        // A targeted remove notification lets RecyclerView animate the removal and shift the rows
        // that follow.
        notifyItemRemoved(index);

        return true;
    }

    void setEntities(List<Entity> entities) {
        this.entities = entities;
        // No notify call is made here, so the caller has to refresh the view after replacing the
        // list.
        PosterHelper.markVipList(entities);

    }

    //添加海报
    int prependPosters(List<SavingPoster> posters) {
        if (AppUtils.isEmpty(posters)) {
            return -1;
        }
        if (entities == null) {
            entities = new ArrayList<>();
        }
        // The given order is kept at the head: inserting [a, b] into [x] yields [a, b, x].
        entities.addAll(0, posters);
        PosterHelper.markVipList(posters);
        notifyDataSetChanged();
        // Returns the insertion index 0, or -1 when the input is empty.
        return 0;
    }

    int addPosterFirst(SavingPoster poster) {
        if (poster == null) {
            return -1;
        }
        if (entities == null) {
            entities = new ArrayList<>();
        }
        entities.add(0, poster);
        PosterHelper.markVip(poster);
        notifyItemInserted(0);
        // Returns the insertion index 0, or -1 for a null poster.
        return 0;
    }

    void selectEntity(RecyclerView recyclerView, Entity entity) {
        if (entities == null) {
            return;
        }

        // Clears only the first selected entry it finds, which assumes at most one entry is
        // selected. Off-screen rows have no holder, and bindEntity skips a null holder; those rows
        // pick up the new flag when they are bound later.
        for (int i = 0; i < entities.size(); i++) {
            Entity e = entities.get(i);
            if (e.isSelected) {
                e.isSelected = false;
                PreviewHolder holder = (PreviewHolder) recyclerView.findViewHolderForAdapterPosition(i);
                bindEntity(holder, e);
                break;
            }
        }

        // Passing null only clears the current selection.
        if (entity == null) {
            return;
        }
        entity.isSelected = true;
        // Matches by reference and does not stop at the first hit, so the same object listed twice
        // is redrawn at each position.
        for (int i = 0; i < entities.size(); i++) {
            Entity e = entities.get(i);
            if (e == entity) {
                PreviewHolder holder = (PreviewHolder) recyclerView.findViewHolderForAdapterPosition(i);
                bindEntity(holder, entity);
            }
        }
    }

    /**
     * Shared by bind and selectEntity, so a selection change redraws the check, the tag and the
     * thumbnail of a row.
     */
    private void bindEntity(PreviewHolder holder, Entity entity) {
        if (entity == null || holder == null) {
            return;
        }
        holder.check.setVisibility(entity.isSelected ? View.VISIBLE : View.INVISIBLE);
        holder.vipTag.setVisibility(entity.isVIP ? View.VISIBLE : View.INVISIBLE);
        if (entity instanceof SavingPoster) {
            PicassoHolder.picasso
                    .load("file://" + ((SavingPoster) entity).thumb)
                    .error(R.mipmap.ic_launcher)
                    .config(Bitmap.Config.RGB_565)
                    .into(holder.picture);
        } else {
            // The drawable comes from the template id; if loading fails, the launcher icon is
            // shown instead.
            PicassoHolder.picasso
                    .load(PosterRegistry.getInstance().getDrawableRes(entity.id))
                    .error(R.mipmap.ic_launcher)
                    .fit()
                    .config(Bitmap.Config.RGB_565)
                    .into(holder.picture);
        }
    }

    interface PreviewListener {
        void onEntityClick(Entity entity);

        void onLongPress(Entity entity);
    }

    class PreviewHolder extends BaseViewHolder<Entity> {
        View rootView;
        ImageView picture;
        ImageView check;
        View vipTag;

        PreviewHolder(View itemView) {
            super(itemView);
            this.rootView = itemView.findViewById(R.id.root);
            this.picture = itemView.findViewById(R.id.picasso);
            this.check = itemView.findViewById(R.id.check);
            this.vipTag = itemView.findViewById(R.id.vip_tag);

            itemView.setOnClickListener(this::onItemClick);
            itemView.setOnLongClickListener(this::onItemLongClick);
        }

        private void onItemClick(View view) {
            listener.onEntityClick(getData());
        }

        /**
         * Returning false for non-saved entries leaves the long press unconsumed; only saved
         * posters get the popup.
         */
        private boolean onItemLongClick(View view) {
            Entity entity = getData();
            if (!(entity instanceof SavingPoster)) {
                return false;
            }
            Activity activity = (Activity) view.getContext();
            int[] location = new int[2];
            // The popup is placed at the item's top-right corner in window coordinates: x is the
            // left edge plus the width, y is the top.
            view.getLocationInWindow(location);

            PopupHelper.show(activity, view, location[0] + view.getWidth(), location[1])
                    .subscribe((Consumer<Boolean>) this::onMenuAction);

            return true;
        }

        private void onMenuAction(Boolean selectedIndex) {
            // The emitted Boolean is not read, so every emission forwards this holder's entity to
            // onLongPress.
            listener.onLongPress(getData());
        }

        @Override
        public void bind(int position, Entity entity) {
            super.bind(position, entity);
            bindEntity(this, entity);

            // Runs on every bind, so rows animate again when they are rebound.
            AnimationHelper.slideBottomItem(rootView, timestamp);
        }
    }
}
