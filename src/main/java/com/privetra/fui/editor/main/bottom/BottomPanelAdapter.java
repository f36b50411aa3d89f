/*
 * Drives a RecyclerView of bottom-panel items in one shared layout and styles each row by the
 * item's subtype: labeled drawable, gradient, plain color, shader image or file-backed image. Taps
 * and confirmed long presses reach subscribers through two PublishSubjects as BottomItem objects.
 * The static helpers rewrite the isSelected flags in a list and then refresh only the check state
 * of on-screen holders, with no full notify. The item list is held by reference, not copied:
 * setItems stores the caller's list, and mergeItems and failed image loads change it in place.
 * setItemWidth must be called before holders are created for the width to apply.
 */
package com.privetra.fui.editor.main.bottom;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.privetra.common.image.ColorFilters;
import com.privetra.common.util.AnimationHelper;
import com.privetra.common.util.AppUtils;
import com.privetra.fui.R;
import com.privetra.fui.bz.bundle.util.LabeledDrawableItem;
import com.privetra.fui.border.main.frame.FrameStyle;
import com.privetra.fui.bz.pickers.item.ColorItem;
import com.privetra.fui.bz.pickers.item.CustomSceneItem;
import com.privetra.fui.bz.pickers.item.GradientItem;
import com.privetra.fui.bz.pickers.item.ParsedColorItem;
import com.privetra.fui.bz.pickers.item.PhotoItem;
import com.privetra.fui.bz.pickers.item.PickerItemBase;
import com.privetra.fui.bz.pickers.item.ShaderItem;
import com.privetra.fui.bz.pickers.item.SpecialSceneItem;
import com.privetra.fui.utils.PopupHelper;
import com.privetra.fui.utils.image.PicassoHolder;
import com.privetra.picasso.Callback;
import com.privetra.picasso.Picasso;
import com.privetra.picasso.RequestCreator;
import com.privetra.saving.item.SelectableItem;
import com.privetra.saving.item.VipItem;
import com.privetra.w.other.BaseViewHolder;
import com.privetra.w.other.TriangleLabelView;

import java.util.Iterator;
import java.util.List;

public class BottomPanelAdapter extends RecyclerView.Adapter {
    /**
     * Null until setItems is called, so getItemCount returns 0 until then. This is the caller's
     * own list and is changed in place.
     */
    private List<VipItem> items;
    /**
     * PublishSubject delivers only to current subscribers, so taps made before anyone subscribes
     * are dropped.
     */
    private final io.reactivex.subjects.PublishSubject<BottomItem> clickSubject = io.reactivex.subjects.PublishSubject.create();
    /**
     * Fires only after the popup opened by a long press emits a value.
     */
    private final io.reactivex.subjects.PublishSubject<BottomItem> longClickSubject = io.reactivex.subjects.PublishSubject.create();
    /**
     * Copied into the spanCount field of every BottomItem built by this adapter. It stays 1 until
     * setItems supplies a value.
     */
    private int mode = 1;

    /**
     * Passed to the slide animation on every bind; a change affects only later binds.
     */
    private long scrollTime;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        bindHolder((ItemHolder) holder, position);
    }

    @Override
    public void onViewRecycled(final RecyclerView.ViewHolder holder) {
        recycleHolder((ItemHolder) holder);
    }

    public io.reactivex.subjects.PublishSubject<BottomItem> getClickSubject() {
        return clickSubject;
    }

    io.reactivex.subjects.PublishSubject<BottomItem> getLongClickSubject() {
        return longClickSubject;
    }

    List<VipItem> getItems() {
        return items;
    }

    /**
     * A null list is ignored, and the previous list and mode are kept. Because the list is stored
     * by reference, later changes made by the caller show up at the next bind.
     */
    public void setItems(final List<VipItem> items, final int mode) {
        if (items == null) return;
        this.mode = mode;
        this.items = items;
        notifyDataSetChanged();
    }

    public class ItemHolder extends BaseViewHolder<VipItem> {
        private RelativeLayout itemRoot;
        private View childWrapper;
        private ImageView bottomFrame;
        private View frameParent;
        private ImageView checkImage;
        private ImageView picassoImage;
        private View subTypeCount;
        private TextView nameText;
        private View rippleTarget;
        private TriangleLabelView vipTag;

        private ItemHolder(final View view) {
            super(view);
            itemRoot = view.findViewById(R.id.itemRl);
            childWrapper = view.findViewById(R.id.child_wrapper);
            bottomFrame = view.findViewById(R.id.bottom_frame);
            frameParent = view.findViewById(R.id.frame_parent);
            checkImage = view.findViewById(R.id.lib_image_picker_check);
            picassoImage = view.findViewById(R.id.picasso_image);
            subTypeCount = view.findViewById(R.id.frame_picker_item_sub_type_count_count);
            nameText = view.findViewById(R.id.name);
            rippleTarget = view.findViewById(R.id.ripple_target);
            vipTag = view.findViewById(R.id.vip_tag);
            // The listeners are attached once per holder but read the bound item and position at
            // click time, so a recycled holder reports its current row.
            itemRoot.setOnClickListener(v -> onItemClick(view, v));
            itemRoot.setOnLongClickListener(v -> onItemLongClick(view, v));
            // itemWidth is read here, so only holders created after setItemWidth get the fixed
            // width. A value of zero or less leaves the layout width unchanged.
            final ViewGroup.LayoutParams layoutParams = itemRoot.getLayoutParams();
            if (layoutParams != null && itemWidth > 0) {
                layoutParams.width = itemWidth;
            }
        }

        private void onItemClick(final View view, final View v) {
            clickSubject.onNext(buildEntity(view));
        }

        /**
         * Returns true on every path, which consumes the long press. Only PhotoItem instances that
         * are not CustomSceneItem open the popup.
         */
        private boolean onItemLongClick(final View view, final View v) {
            if (!(getItem() instanceof PhotoItem)) return true;
            if (getItem() instanceof CustomSceneItem) return true;
            // Assumes the row's context is an Activity; any other context throws
            // ClassCastException.
            final Activity activity = (Activity) v.getContext();
            final int[] location = new int[2];
            v.getLocationInWindow(location);
            // Show the popup at the right edge of the pressed item
            PopupHelper.show(activity, v, location[0] + v.getWidth(), location[1])
                    .subscribe((io.reactivex.functions.Consumer<Boolean>) aBoolean -> onVipConfirmed(view, aBoolean));
            return true;
        }

        /**
         * The Boolean from the popup is not inspected, so every value the popup emits produces one
         * long-click event.
         */
        private void onVipConfirmed(final View view, final Boolean aBoolean) {
            longClickSubject.onNext(buildEntity(view));
        }

        /**
         * getAdapterPosition can return RecyclerView.NO_POSITION (-1) while a data change is
         * pending. The item must implement SelectableItem or the cast throws.
         */
        private BottomItem buildEntity(final View view) {
            return new BottomItem(view, items, getAdapterPosition(), (SelectableItem) getItem(), mode);
        }

        @Override
        public void bind(final int position, final VipItem item) {
            super.bind(position, item);
            bindContent(this, item);
            AnimationHelper.slideBottomItem(itemRoot, scrollTime);
        }
    }

    private int itemWidth;

    /**
     * Returns this so it can be chained after the constructor.
     */
    public BottomPanelAdapter setItemWidth(final int itemWidth) {
        this.itemWidth = itemWidth;
        return this;
    }

    /**
     * Refreshes only the check and selection state, not the whole row. Out-of-range indexes are
     * ignored: with 5 items, index 5 fails because 5 > 4.
     */
    public void bindItemAt(final ItemHolder holder, final int index) {
        if (holder == null) return;
        if (AppUtils.isEmpty(items)) return;
        if (index < 0 || index > items.size() - 1) return;
        final VipItem vipItem = items.get(index);
        bindCheckedImage(holder, vipItem);
    }

    /**
     * LabeledDrawableItem shows selection through the selected state of frameParent. Every other
     * type uses checkImage, which is INVISIBLE rather than GONE when unselected, so its space is
     * kept. Color items tint the check mark, and image items derive it from the loaded drawable.
     */
    public void bindCheckedImage(final ItemHolder holder, final VipItem item) {
        if (item == null) return;
        if (item instanceof LabeledDrawableItem) {
            holder.childWrapper.setVisibility(View.VISIBLE);
            holder.checkImage.setVisibility(View.GONE);
            holder.frameParent.setSelected(item.isSelected);
        } else {
            holder.childWrapper.setVisibility(View.GONE);
            holder.checkImage.setVisibility(item.isSelected ? View.VISIBLE : View.INVISIBLE);
            holder.frameParent.setSelected(false);
            if (item instanceof ColorItem) {
                final ColorItem colorItem = (ColorItem) item;
                applySelectedColor(colorItem, colorItem.color, holder);
            } else if (item instanceof ParsedColorItem || item instanceof ShaderItem) {
                applyCheckedDrawable(holder, (PickerItemBase) item);
            }
        }
    }

    /**
     * Holders are reused, so every shared view is reset first. Then exactly one subtype branch
     * runs, in the order shown: the first matching instanceof wins.
     */
    private void bindContent(final ItemHolder holder, final VipItem item) {
        holder.itemRoot.setBackgroundColor(Color.TRANSPARENT);
        holder.childWrapper.setVisibility(View.VISIBLE);
        holder.picassoImage.setVisibility(View.GONE);
        holder.nameText.setVisibility(View.GONE);
        // This visibility is provisional; bindCheckedImage at the end sets it again.
        holder.checkImage.setVisibility(item.isSelected ? View.VISIBLE : View.INVISIBLE);
        holder.vipTag.setVisibility(item.isVIP ? View.VISIBLE : View.GONE);
        if (item instanceof LabeledDrawableItem) {
            final LabeledDrawableItem il = (LabeledDrawableItem) item;
            holder.checkImage.setVisibility(View.GONE);
            holder.bottomFrame.setImageDrawable(il.icon);
            holder.frameParent.setSelected(item.isSelected);
            holder.nameText.setVisibility(View.VISIBLE);
            // Uses the item's own selected field, not isSelected.
            holder.subTypeCount.setVisibility(il.selected ? View.VISIBLE : View.GONE);
            final String label = il.label.toString();
            // Only overlay frames get the compacted label, for example "(12)-34" becomes "1234".
            final String finalLabel = FrameStyle.isOverlay(il.resId) ? compactNumber(label) : label;
            holder.nameText.setText(finalLabel);
            setTextSelectedColor(holder.nameText, item.isSelected);
        } else if (item instanceof GradientItem) {
            holder.childWrapper.setVisibility(View.GONE);
            final GradientItem st = (GradientItem) item;
            holder.itemRoot.setBackground(st.getDrawable());
        } else if (item instanceof ColorItem) {
            holder.childWrapper.setVisibility(View.GONE);
            final ColorItem cs = (ColorItem) item;
            holder.itemRoot.setBackgroundColor(cs.color);
            // The text is set, but nameText stays GONE from the reset above.
            holder.nameText.setText(String.valueOf(cs.color));
            applySelectedColor(cs, cs.color, holder);
        } else if (item instanceof ShaderItem) {
            final ShaderItem si = (ShaderItem) item;
            holder.picassoImage.setVisibility(View.VISIBLE);
            holder.childWrapper.setVisibility(View.GONE);
            holder.nameText.setText(si.assetPath);
            // applyCheckedDrawable reads the drawable currently in picassoImage, so it is called
            // from onSuccess, after the bitmap is in place.
            PicassoHolder.picasso
                    .load(si.resourceId)
                    .config(Bitmap.Config.RGB_565)
                    .fit()
                    .into(holder.picassoImage, new Callback() {
                        @Override
                        public void onSuccess() {
                            applyCheckedDrawable(holder, si);
                        }

                        @Override
                        public void onError() {
                        }
                    });
        } else if (item instanceof ParsedColorItem) {
            final ParsedColorItem pi = (ParsedColorItem) item;
            holder.picassoImage.setVisibility(View.VISIBLE);
            holder.childWrapper.setVisibility(View.GONE);
            holder.nameText.setText(pi.getName());
            final RequestCreator imageRequest = Picasso.with(holder.picassoImage.getContext()).load("file://" + pi.getDisplayName()).config(Bitmap.Config.RGB_565);
            // CustomSceneItem images are loaded without fit(), at their decoded size.
            if (!(item instanceof CustomSceneItem)) imageRequest.fit();
            imageRequest.into(holder.picassoImage, new Callback() {
                        @Override
                        public void onSuccess() {
                            applyCheckedDrawable(holder, pi);
                        }

                        @Override
                        public void onError() {
                            // Drop items whose image can no longer be loaded
                            items.remove(item);
                            // A full refresh is needed because removing the item shifts every
                            // later position. The removal also changes the list the caller passed
                            // to setItems.
                            notifyDataSetChanged();
                        }
                    });
        }
        // Runs synchronously, before any Picasso callback, so it settles the check views for the
        // current state. Image items apply the checked drawable again when their load succeeds.
        bindCheckedImage(holder, item);
    }

    /**
     * Keeps at most the first nine characters of the text, skipping '-', '(' and ')'.
     */
    public static String compactNumber(final String text) {
        // The loop counts input positions, not kept characters. For "(555)-123-4567" it reads
        // "(555)-123" and returns "555123". A null text throws.
        final StringBuilder result = new StringBuilder();
        char ch;
        for (int i = 0; i < 9; i++) {
            if (i >= text.length()) break;
            ch = text.charAt(i);
            if (ch == '-' || ch == '(' || ch == ')') continue;
            result.append(ch);
        }
        return result.toString();
    }

    /**
     * Unselected items are left alone. The cast assumes picassoImage currently holds a
     * BitmapDrawable.
     */
    private void applyCheckedDrawable(final ItemHolder holder, final PickerItemBase item) {
        if (!item.isSelected) return;
        final BitmapDrawable drawable = (BitmapDrawable) holder.picassoImage.getDrawable();
        ColorFilters.prepareBitmapDrawable(drawable, holder.checkImage);
    }

    /**
     * Does nothing for unselected items; otherwise it filters the check mark against the item's
     * color.
     */
    private void applySelectedColor(final PickerItemBase item, final int color, final ItemHolder holder) {
        if (!item.isSelected) return;
        ColorFilters.applyContrastFilter(color, holder.checkImage);
    }

    /**
     * Copies the drawable from selectedItem onto the first GradientItem with the same itemId, then
     * refreshes selection. selectedItem must be non-null whenever the list is non-empty.
     */
    static void selectMatchingAndRefresh(final RecyclerView view, final BottomPanelAdapter adapter, final List<? extends VipItem> items, final int selectedPosition, final GradientItem selectedItem) {
        if (AppUtils.isEmpty(items)) return;
        GradientItem gi;
        for (final VipItem item : items) {
            if (!(item instanceof GradientItem)) continue;
            gi = (GradientItem) item;
            if (gi.itemId == selectedItem.itemId) {
                gi.setDrawable(selectedItem.getDrawable());
                break;
            }
        }
        refreshSelection(view, adapter, items, selectedPosition);
    }

    /**
     * Marks only selectedPosition as selected, then refreshes the rows currently laid out.
     * Off-screen rows pick up the new flags at their next bind.
     */
    static void refreshSelection(final RecyclerView view, final BottomPanelAdapter adapter, final List<? extends VipItem> items, final int selectedPosition) {
        if (items == null) return;
        if (adapter == null) return;
        selectOnly(items, selectedPosition);
        for (int i = 0; i < items.size(); i++) {
            bindVisibleHolder(view, adapter, i);
        }
    }

    /**
     * Returns false when the position has no laid-out holder. Assumes the holder is an ItemHolder.
     */
    static boolean bindVisibleHolder(final RecyclerView view, final BottomPanelAdapter adapter, final int position) {
        final ItemHolder holder = (ItemHolder) view.findViewHolderForAdapterPosition(position);
        if (holder == null) return false;
        adapter.bindItemAt(holder, position);
        return true;
    }

    /**
     * Clears every flag first, so an out-of-range index such as -1 leaves nothing selected.
     */
    static void selectOnly(final List<? extends VipItem> items, final int index) {
        if (items == null) return;
        for (final VipItem item : items) {
            item.isSelected = false;
        }
        if (index < 0 || index >= items.size()) return;
        items.get(index).isSelected = true;
    }

    /**
     * Replaces all ParsedColorItem entries with the given items and returns the new size.
     */
    int mergeItems(final List<? extends VipItem> items) {
        // Iterator.remove avoids ConcurrentModificationException while deleting during the loop.
        // The new entries are appended at the end, not at the old positions. For example, [Color,
        // Parsed, Parsed] plus 3 new items gives 4. Requires a non-null, modifiable list.
        final Iterator<VipItem> it = this.items.iterator();
        while (it.hasNext()) {
            if (it.next() instanceof ParsedColorItem) it.remove();
        }
        this.items.addAll(items);
        notifyDataSetChanged();
        return this.items.size();
    }

    void setScrollTime(final long scrollTime) {
        this.scrollTime = scrollTime;
    }

    /**
     * Returns true only when the row is a SpecialSceneItem. The adapter is not notified, so the
     * row's text updates only after a rebind.
     */
    boolean updateTexts(int layoutPosition, final String name, final String displayName) {
        if (items == null || items.size() <= layoutPosition) return false;
        final VipItem item = items.get(layoutPosition);
        if (item instanceof SpecialSceneItem) {
            ((SpecialSceneItem) item).setName(name);
            ((SpecialSceneItem) item).setDisplayName(displayName);
            return true;
        }
        return false;
    }

    public ItemHolder createHolder(final ViewGroup parent, final int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        final View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.bottom_panel_item, parent, false);
        return new ItemHolder(root);
    }

    public void recycleHolder(final ItemHolder holder) {
        // Stops the slide animation started in bind, so a reused view does not carry it over.
        holder.itemView.clearAnimation();
        super.onViewRecycled(holder);
    }

    public void bindHolder(final ItemHolder holder, final int position) {
        // RecyclerView calls this only for positions below getItemCount, so items is non-null
        // here.
        holder.bind(position, items.get(position));
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public static void setTextSelected(final TextView textView, final boolean isSelected) {
        if (textView == null) return;
        textView.setSelected(isSelected);
        // A selected label is shown bold and black; an unselected one is normal weight and gray.
        textView.setTypeface(null, isSelected ? Typeface.BOLD : Typeface.NORMAL);
        setTextSelectedColor(textView, isSelected);
    }

    public static void setTextSelectedColor(final TextView textView, final boolean isSelected) {
        if (textView == null) return;
        textView.setTextColor(isSelected ? Color.BLACK : Color.GRAY);
    }
}
