/*
 * Backs a grid of color and image items that the user can reorder and prune. Rows are dragged by a
 * handle through ItemTouchHelper and ItemSwapCallback, sent to the top or bottom, or deleted. Each
 * action changes the items list in place and notifies the RecyclerView of the same step. Deleted
 * items collect in a second list, and select clicks are published as view–item pairs, so the owner
 * reads the final order and the removals back through the getters. A null items list shows an
 * empty grid.
 */
package com.privetra.fui.bz.resmanage.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import io.reactivex.subjects.PublishSubject;

import com.privetra.common.util.DisplayUtil;
import com.privetra.common.util.ViewUtil;
import com.privetra.common.util.ui.ToastUtils;
import com.privetra.fui.R;
import com.privetra.fui.bz.pickers.item.GradientItem;
import com.privetra.fui.bz.pickers.item.NamedColorItem;
import com.privetra.fui.bz.pickers.item.ParsedColorItem;
import com.privetra.fui.bz.pickers.item.ShaderItem;
import com.privetra.fui.bz.pickers.item.SortColorItem;
import com.privetra.fui.utils.UiHelper;
import com.privetra.fui.utils.image.PicassoHolder;
import com.privetra.saving.item.VipItem;
import com.privetra.track.Logger;
import com.privetra.w.other.BaseViewHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"rawtypes", "unchecked"})
public class ResManageAdapter extends RecyclerView.Adapter<ResManageAdapter.ResViewHolder> implements
        ItemSwapCallback.OnSwapListener {

    private final ItemTouchHelper touchHelper;
    // The constructor casts the RecyclerView's layout manager, so it must be a GridLayoutManager
    // or construction fails with ClassCastException; moveToTop uses it to hold the scroll
    // position.
    private final GridLayoutManager layoutManager;
    // These three sizes are applied in each holder only when positive; zero or less keeps the
    // layout's own values.
    private final int itemHeight;
    private final int itemWidth;
    private final int bottomMargin;
    // setItems stores the caller's list itself, and swaps, moves and deletes all modify that same
    // list.
    private List<SortColorItem> items;
    // Receives each deleted item in the order deleted; nothing here ever clears it.
    private List<SortColorItem> deletedItems = new ArrayList<>();
    // These one-shot flags make each action's hint toast appear only on its first use for this
    // adapter instance.
    private boolean swapTipShown;
    private boolean deleteTipShown;
    private boolean bottomTipShown;
    private boolean topTipShown;
    // Emits a Pair of the tapped select view and its row's item each time a select button is
    // clicked.
    private final PublishSubject<Pair> clickSubject = PublishSubject.create();

    public ResManageAdapter(RecyclerView recyclerView, int itemWidth, int itemHeight, int bottomMargin) {
        this.bottomMargin = bottomMargin;
        this.itemWidth = itemWidth;
        this.itemHeight = itemHeight;
        ItemSwapCallback callback = new ItemSwapCallback(this);
        touchHelper = new ItemTouchHelper(callback);
        touchHelper.attachToRecyclerView(recyclerView);
        layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
    }

    public List<SortColorItem> getItems() {
        return items;
    }

    public void setItems(List<SortColorItem> items) {
        // A null list is logged as -1 so it can be told apart from an empty one.
        Logger.debug("RMUtil", "Adapter get:%d", items == null ? -1 : items.size());
        this.items = items;
    }

    public List<SortColorItem> getDeletedItems() {
        return deletedItems;
    }

    public PublishSubject<Pair> getClickSubject() {
        return clickSubject;
    }

    @Override
    public ResViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.res_manage_item, parent, false);
        return new ResViewHolder(view);
    }


    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }


    @Override
    public void onBindViewHolder(ResViewHolder holder, int position) {
        holder.bind(position, items.get(position));
    }

    @Override
    public void onSwap(final int fromPosition, final int toPosition) {
        // The view move and the list change must describe the same step, or the bound rows will no
        // longer match the items.
        notifyItemMoved(fromPosition, toPosition);
        // Remove-then-insert gives the same order as the view move. Moving 1 to 3 in [a,b,c,d,e]
        // removes b, giving [a,c,d,e], then inserts it at 3, giving [a,c,d,b,e].
        items.add(toPosition, items.remove(fromPosition));
        if (!swapTipShown) {
            ToastUtils.show(R.string.res_swap);
        }
        swapTipShown = true;
    }

    private void deleteItem(ResViewHolder holder) {
        // The position is read at click time because positions shift after earlier moves or
        // removals.
        int adapterPosition = holder.getAdapterPosition();
        if (isInvalidPosition(adapterPosition)) {
            return;
        }
        // As in onSwap, the view is notified and the list changed for the same row.
        notifyItemRemoved(adapterPosition);
        // The removed item is kept rather than dropped, so the owner can act on deletions through
        // getDeletedItems.
        deletedItems.add(items.remove(adapterPosition));
        if (!deleteTipShown) {
            ToastUtils.show(R.string.res_del);
        }
        deleteTipShown = true;
    }


    private void moveToBottom(final ResViewHolder selectedViewHolder) {
        int adapterPosition = selectedViewHolder.getAdapterPosition();
        if (isInvalidPosition(adapterPosition)) {
            return;
        }
        // Bubbles the item down one slot at a time so each step is a single animated move. From
        // position 2 in five items it swaps 2 with 3, then 3 with 4, leaving it last and shifting
        // the rows after it up by one. An item already last runs no swaps but still shows the tip.
        for (int i = adapterPosition; i < items.size() - 1; i++) {
            int dstPosition = i + 1;
            notifyItemMoved(i, dstPosition);
            Collections.swap(items, i, dstPosition);
        }
        if (!bottomTipShown) {
            ToastUtils.show(R.string.res_bottom);
        }
        bottomTipShown = true;
    }

    private void moveToTop(final ResViewHolder selectedViewHolder) {
        int adapterPosition = selectedViewHolder.getAdapterPosition();
        if (isInvalidPosition(adapterPosition)) {
            return;
        }
        // Remember the first visible row and its offset so the list does not jump.
        int firstPos = layoutManager.findFirstVisibleItemPosition();
        int offset = 0;
        if (firstPos >= 0) {
            View firstView = layoutManager.findViewByPosition(firstPos);
            // This is the view's top edge without its decoration, the form
            // scrollToPositionWithOffset takes back; a row partly scrolled off gives a negative
            // value.
            offset = layoutManager.getDecoratedTop(firstView) - layoutManager.getTopDecorationHeight(firstView);
        }
        // This mirrors moveToBottom: from position 3 it swaps 3 with 2, 2 with 1, then 1 with 0.
        for (int i = adapterPosition; i > 0; i--) {
            int dstPosition = i - 1;
            notifyItemMoved(i, dstPosition);
            Collections.swap(items, i, dstPosition);
        }
        if (firstPos >= 0) {
            // Pins the viewport to the index and offset that were first visible before the swaps,
            // so the rows on screen stay put.
            layoutManager.scrollToPositionWithOffset(firstPos, offset);
        }
        if (!topTipShown) {
            ToastUtils.show(R.string.res_top);
        }
        topTipShown = true;
    }

    private boolean isInvalidPosition(int adapterPosition) {
        // Rejects NO_POSITION (-1), which a holder reports when unbound or already removed, and
        // any index past the end of the current list.
        return adapterPosition < 0 || adapterPosition > items.size() - 1;
    }


    /**
     * Item size derived from the screen height left after the status bar and action bar.
     *
     * @param context android context object
     * @return item size
     */
    public static float computeItemSize(Context context) {
        // Usable height is screen height minus the status and action bars, scaled and truncated to
        // an int; the return doubles it and scales again. For example, 2000 px usable gives 628,
        // then about 705.12.
        int height = (int) ((DisplayUtil.screenHeight - DisplayUtil.getStatusBarHeight(context) - ViewUtil.getActionBarSize(context)) * 0.31428573f);
        return height * 2 * 0.5614035f;
    }

    // Holds one grid cell. Its buttons call back into the adapter with this holder, and the
    // adapter reads the holder's current position at that moment.
    class ResViewHolder extends BaseViewHolder<VipItem> {

        ImageView picture;
        View selectButton;
        View deleteButton;
        View topButton;
        View bottomButton;
        View dragHandle;

        ResViewHolder(View itemView) {
            super(itemView);
            picture = itemView.findViewById(R.id.picasso);
            selectButton = itemView.findViewById(R.id.view);
            deleteButton = itemView.findViewById(R.id.delete);
            topButton = itemView.findViewById(R.id.top);
            bottomButton = itemView.findViewById(R.id.bottom);
            dragHandle = itemView.findViewById(R.id.drag);
            // Because isLongPressDragEnabled is false, a touch on this handle is the only way a
            // drag begins.
            dragHandle.setOnTouchListener(this::onDragTouch);
            View root = itemView.findViewById(R.id.root);
            GridLayoutManager.LayoutParams lp = (GridLayoutManager.LayoutParams) root.getLayoutParams();
            // Each override applies only to a positive value, so passing 0 keeps the layout's
            // dimension or margin; null params skip all three.
            if (lp != null && itemHeight > 0) {
                lp.height = itemHeight;
            }
            if (lp != null && itemWidth > 0) {
                lp.width = itemWidth;
            }
            if (lp != null && bottomMargin > 0) {
                lp.bottomMargin = bottomMargin;
            }
            // A white background is set only when a width override is given.
            if (itemWidth > 0) {
                root.setBackgroundColor(UiHelper.getColor(R.color.white_1));
            }
            dragHandle.setOnClickListener(ResViewHolder::showDragHint);
            bottomButton.setOnClickListener(this::onBottomClick);
            topButton.setOnClickListener(this::onTopClick);
            deleteButton.setOnClickListener(this::onDeleteClick);
            selectButton.setOnClickListener(this::onSelectClick);
        }

        // Dragging starts as soon as the handle is pressed.
        private boolean onDragTouch(View view, MotionEvent motionEvent) {
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                touchHelper.startDrag(this);
            }
            // Returning false leaves the event unconsumed, so the handle's click listener still
            // runs on a tap and shows the drag hint.
            return false;
        }

        private static void showDragHint(View v) {
            ToastUtils.show(R.string.res_manage_drag_hint);
        }

        private void onBottomClick(View view) {
            moveToBottom(this);
        }

        private void onTopClick(View view) {
            moveToTop(this);
        }

        private void onDeleteClick(View view) {
            deleteItem(this);
        }

        private void onSelectClick(View view) {
            // Subscribers get the select view and the holder's item as returned by getItem at
            // click time.
            clickSubject.onNext(new Pair<>(view, getItem()));
        }


        @Override
        public void bind(int pos, VipItem item) {
            super.bind(pos, item);
            // Cleared first because a recycled holder may still carry a gradient background from
            // an earlier bind.
            picture.setBackground(null);
            if (item instanceof ParsedColorItem) {
                // File-backed items load from a local path. RGB_565 drops alpha to halve bitmap
                // memory, fit scales to the view's measured size, and the launcher icon shows if
                // loading fails.
                PicassoHolder.picasso.load("file://" + ((ParsedColorItem) item).getPath())
                        .config(Bitmap.Config.RGB_565)
                        .error(R.mipmap.ic_launcher)
                        .fit()
                        .into(picture);
            } else if (item instanceof ShaderItem) {
                // Shader items load from a bundled resource id with the same decoding options.
                PicassoHolder.picasso.load(((ShaderItem) item).resourceId)
                        .config(Bitmap.Config.RGB_565)
                        .error(R.mipmap.ic_launcher)
                        .fit()
                        .into(picture);
            } else if (item instanceof NamedColorItem) {
                PicassoHolder.picasso.load("file://" + ((NamedColorItem) item).getPath())
                        .config(Bitmap.Config.RGB_565)
                        .error(R.mipmap.ic_launcher)
                        .fit()
                        .into(picture);
            } else if (item instanceof GradientItem) {
                // Any Picasso load still pending for this reused view is cancelled so it cannot
                // later overwrite the gradient. The old image is cleared so only the background
                // shows.
                PicassoHolder.picasso.cancelRequest(picture);
                picture.setImageDrawable(null);
                picture.setBackground(GradientItem.createDrawable(((GradientItem) item).getColors()));
            }
        }

    }
}
