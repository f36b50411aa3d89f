/*
 * Feeds a horizontal RecyclerView with SelectedImage rows and turns taps into single-choice
 * selections. setItems installs the list. Each bind shows the item's thumbnailUri or a loading
 * drawable, shows the check icon when isSelected is set, and 200 ms later takes a palette swatch
 * from the shown bitmap and stores it on the item, where getItemData reads it back. A tap clears
 * the previous selection, toggles the tapped item and emits it on the selection subject. The
 * owning view pushes a signed scroll timestamp through setScrollTime, and each bind passes it to
 * the slide animation.
 */
package com.privetra.fui.bz.main.batch;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import io.reactivex.subjects.PublishSubject;

import com.privetra.common.image.ColorUtils;
import com.privetra.common.palette.PaletteUtils;
import com.privetra.common.palette.Swatch;
import com.privetra.common.tool.ImageUtils;
import com.privetra.common.util.AnimationHelper;
import com.privetra.fui.R;
import com.privetra.fui.bz.pickers.imagepicker.model.SelectedImage;
import com.privetra.w.other.BaseViewHolder;

import java.util.List;

public class BatchPreviewAdapter extends RecyclerView.Adapter {
    /**
     * Emits the tapped item after its isSelected flag has been flipped, so subscribers read the
     * new state from the item itself.
     */
    private final PublishSubject<SelectedImage> selectionSubject = PublishSubject.create();
    private List<SelectedImage> items;
    private long scrollTime;
    /**
     * Holder that last showed a selected item; selectAndPublish uses it to hide the previous check
     * without rebinding.
     */
    private PreviewHolder selectedHolder;

    public BatchPreviewAdapter() {
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder(((PreviewHolder) holder), position);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        recycleHolder((PreviewHolder) holder);
    }

    public PublishSubject<SelectedImage> getSelectionSubject() {
        return selectionSubject;
    }

    public Swatch getItemData(int index) {
        if (items == null) return null;
        // index > size - 1 is the same as index >= size; with an empty list size - 1 is -1, so
        // every index returns null.
        if (index < 0 || index > items.size() - 1) return null;

        SelectedImage image = items.get(index);
        if (image == null) return null;

        return image.getEditInfo();
    }

    public void setItems(List<SelectedImage> items) {
        // The list is kept by reference, so selection flags, thumbnail uris, rotations and
        // swatches are written into the caller's SelectedImage objects.
        this.items = items;
        notifyDataSetChanged();
    }

    public PreviewHolder createHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.batch_preview_item, parent, false);
        return new PreviewHolder(v);
    }

    public void recycleHolder(PreviewHolder holder) {
        super.onViewRecycled(holder);
    }

    public void bindHolder(PreviewHolder holder, int position) {
        holder.bind(position, items.get(position));
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    void setScrollTime(long now) {
        scrollTime = now;
    }

    private SelectedImage getSelectedItem() {
        for (SelectedImage image : items) {
            if (!image.isSelected) continue;
            return image;
        }
        return null;
    }

    public int getItemRotation(int index) {
        // Returns 34 when there is no list or the index is out of range; otherwise returns the
        // item's position field, which updateItem fills with the rotation.
        if (items == null) return 34;
        if (index < 0 || index > items.size() - 1) return 34;

        SelectedImage image = items.get(index);
        return image.position;
    }

    /**
     * 按数据源的索引更新条目的缩略图与旋转, 并刷新对应Holder
     *
     * @param holder 预览Holder
     * @param index  index
     * @param uri    本地地址
     */
    public void updateItem(PreviewHolder holder, int index, Uri uri, int rotation) {
        // holder may be null when the row is not laid out; the item is still updated, and the new
        // uri appears when that row is next bound.
        if (items == null) return;
        if (index < 0 || index > items.size() - 1) return;
        SelectedImage item = items.get(index);
        item.position = rotation;
        item.thumbnailUri = uri;
        updateImage(holder, item);
    }

    private void updateSelection(PreviewHolder holder, SelectedImage image) {
        if (holder == null) return;
        if (image.isSelected) {
            selectedHolder = holder;
        }
        holder.checkIcon.setVisibility(image.isSelected ? View.VISIBLE : View.GONE);
    }

    private void updateImage(PreviewHolder holder, SelectedImage selectedImage) {
        if (holder == null) return;
        // A missing item or a null thumbnailUri, for example after a failed thumbnail save, shows
        // the loading drawable.
        if (selectedImage == null || selectedImage.thumbnailUri == null) {
            holder.previewImage.setImageResource(R.drawable.lib_gallery_image_loading);
        } else {
            holder.previewImage.setImageURI(selectedImage.thumbnailUri);
        }
    }

    public class PreviewHolder extends BaseViewHolder<SelectedImage> {
        private View itemRoot;
        private View rippleTarget;

        private ImageView previewImage;
        private ImageView checkIcon;

        private PreviewHolder(View itemView) {
            super(itemView);

            itemView.setBackgroundColor(ColorUtils.randomColorWithAlpha(0));
            itemRoot = itemView.findViewById(R.id.batch_item_root);
            rippleTarget = itemView.findViewById(R.id.ripple_target);
            checkIcon = itemView.findViewById(R.id.preview_image_check);
            previewImage = itemView.findViewById(R.id.picasso_image);
            {
                itemRoot.setOnClickListener(this::onItemClick);

                rippleTarget.setTag(R.id.track_ignore_tag, true);
                previewImage.setTag(R.id.track_ignore_tag, true);
            }
        }

        private void onItemClick(View v) {
            selectAndPublish();
        }

        /**
         * The previous selection is cleared before the toggle. Tapping the already selected item
         * therefore sets it to false and then flips it back to true, so it stays selected and is
         * published again; tapping another item moves the check to it.
         */
        private void selectAndPublish() {
            SelectedImage image = getData();
            // 之前选择的那个必须清除状态
            SelectedImage selectedItem = getSelectedItem();
            if (selectedItem != null) {
                selectedItem.isSelected = false;
                updateSelection(selectedHolder, selectedItem);
            }

            image.isSelected = !image.isSelected;
            updateSelection(this, image);
            selectionSubject.onNext(image);
        }

        @Override
        public void bind(int position, SelectedImage data) {
            super.bind(position, data);

            updateImage(this, data);
            extractPaletteDelayed(previewImage, data);
            updateSelection(this, data);

            AnimationHelper.slideBottomItem(itemRoot, scrollTime);
        }

        private void extractPaletteDelayed(ImageView img, SelectedImage image) {
            // The 200 ms delay runs on the view's handler; the identity check skips the work if
            // the holder was rebound to another item in the meantime.
            img.postDelayed(() -> {
                if (getData() == image) extractPalette(img, image);
            }, 200);
        }

        private static void extractPalette(ImageView img, SelectedImage image) {
            Drawable drawable = img.getDrawable();
            // Only bitmap drawables are sampled; with any other drawable the item's swatch is left
            // unchanged.
            if (!(drawable instanceof BitmapDrawable)) return;
            PaletteUtils.generate(((BitmapDrawable) drawable).getBitmap(), false,
                    swatch -> applyIfValid(image, swatch));
        }

        private static void applyIfValid(SelectedImage image, Swatch swatch) {
            if (!ImageUtils.isReady(swatch)) return;
            image.setEditInfo(swatch);
        }
    }
}
