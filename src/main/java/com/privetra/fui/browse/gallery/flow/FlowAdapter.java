/*
 * RecyclerView adapter that shows a list of image paths as thumbnails in a staggered grid. Each
 * overridden RecyclerView callback casts to FlowViewHolder and forwards to the matching public
 * method. Binding sizes the item from the file's aspect ratio and loads the thumbnail through
 * Picasso. It shows the file-name caption only when loading fails, syncs the gallery's current
 * index while the list scrolls, and plays an up or down animation depending on direction.
 * setListener must be called before the first holder is created or bound, because createHolder
 * hands the listener to each holder and bindHolder reads the scroll state from it.
 */
package com.privetra.fui.browse.gallery.flow;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.privetra.audio.ImageUtils;

import com.privetra.common.util.AnimationHelper;
import com.privetra.common.util.DisplayUtil;
import com.privetra.common.util.ExifHelper;
import com.privetra.fui.R;
import com.privetra.fui.bz.gallery.GalleryView;
import com.privetra.fui.utils.image.PicassoHolder;
import com.privetra.picasso.Callback;

import java.util.List;

public class FlowAdapter extends RecyclerView.Adapter {

    /**
     * Passed to every new holder as its click target and queried for scroll state on each bind.
     */
    private ItemActionListener listener;
    private Context context;
    /**
     * RecyclerView positions index straight into this list, and getItemCount reads its size, so
     * removals must already be in the list before the adapter is notified.
     */
    private List<String> paths;
    /**
     * Position of the last bound item that had a drawable. It starts at -1, so the first animated
     * bind always picks gallery_flow_up.
     */
    private int lastPosition = -1;
    private final int thumbPadding;
    private final int itemSize;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        attachHolder((FlowViewHolder) holder);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((FlowViewHolder) holder, position);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        recycleHolder((FlowViewHolder) holder);
    }

    FlowAdapter(Context context, List<String> paths, int columnCount) {
        this.context = context;
        this.paths = paths;
        thumbPadding = (int) context.getResources().getDimension(R.dimen.lib_gallery_flow_pic_padding);
        // Screen width minus padding on both sides of every column, split evenly and truncated.
        // For example, screenWidth 1080, padding 8 and 2 columns give (1080 - 32) / 2 = 524.
        itemSize = (DisplayUtil.screenWidth - thumbPadding * 2 * columnCount) / columnCount;
    }

    public void setListener(ItemActionListener listener) {
        this.listener = listener;
    }

    public FlowViewHolder createHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context)
                .inflate(R.layout.lib_gallery_flow_item, parent, false);
        return new FlowViewHolder(itemView, listener);
    }

    public void attachHolder(FlowViewHolder holder) {
        super.onViewAttachedToWindow(holder);
    }

    public void recycleHolder(FlowViewHolder holder) {
        holder.itemView.clearAnimation();
        super.onViewRecycled(holder);
    }

    public void bindHolder(FlowViewHolder holder, int position) {
        // Negative positions leave the holder as it was.
        if (position < 0) {
            return;
        }

        String path = paths.get(position);
        // Stored so the holder's click handlers can hand the path back to the listener.
        holder.path = path;

        // The template control shows only when ExifHelper reports parsed fields for the URI's file
        // path.
        holder.templateView.setVisibility(ExifHelper.hasParsedFields(Uri.parse(path).getPath()) ? View.VISIBLE : View.GONE);

        loadThumbnail(holder, itemSize, path);

        int state = listener.getScrollState();

        // While the user drags or the list settles, each newly bound position becomes the
        // gallery's current index.
        if (context instanceof GalleryView) {
            if (state == RecyclerView.SCROLL_STATE_DRAGGING ||
                    state == RecyclerView.SCROLL_STATE_SETTLING) {
                ((GalleryView) context).setCurrentIndex(position, false);
            }
        }

        // The caption is the text after the last slash. With no slash, lastIndexOf returns -1, so
        // substring starts at 0 and the whole path is used.
        holder.captionView.setText(path.substring(path.lastIndexOf('/') + 1));

        // Animates only when the image view holds a drawable after loadThumbnail. Binding position
        // 7 after 5 plays gallery_flow_up, and binding 3 after 5 plays gallery_flow_down.
        if (holder.imageView.getDrawable() != null) {
            int animationRes = position > lastPosition ? R.anim.gallery_flow_up :
                    R.anim.gallery_flow_down;
            Animation animation = AnimationHelper.loadScaledAnimation(context, animationRes);
            // Stops an animation still running on a reused view before the new one starts.
            holder.itemView.clearAnimation();
            holder.itemView.startAnimation(animation);
            lastPosition = position;
        }
    }

    /**
     * An empty path clears the image and skips all sizing. Otherwise the item view is sized first,
     * and Picasso decodes into that box in RGB_565, which uses 2 bytes per pixel instead of
     * ARGB_8888's 4.
     */
    private void loadThumbnail(final FlowViewHolder holder, int itemSize, String path) {
        final ImageView imageView = holder.imageView;

        if (TextUtils.isEmpty(path)) {
            imageView.setImageDrawable(null);
        } else {
            float aspectRatio = com.privetra.common.tool.ImageUtils.getImageFileAspectRatio(Uri.parse(path).getPath());
            ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
            // The width adds one padding, and the height divides itemSize by the file's aspect
            // ratio. For example, itemSize 524 and ratio 0.75 give a height of 698.
            params.width = itemSize + thumbPadding;
            params.height = (int) (itemSize / aspectRatio);
            // This is com.privetra.audio.ImageUtils, not the common.tool class used above for the
            // ratio.
            final Pair<Integer, Integer> sizes = ImageUtils.calculateSize(
                    params.width, params.height, path);

            PicassoHolder.picasso.load(path)
                    .placeholder(R.drawable.lib_gallery_image_loading)
                    .config(Bitmap.Config.RGB_565)
                    .resize(sizes.first, sizes.second)
                    .into(imageView, new Callback() {
                        // A successful load hides the caption so only the image shows; on error
                        // the file name stays visible as the fallback.
                        @Override
                        public void onSuccess() {
                            holder.captionView.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError() {
                            holder.captionView.setVisibility(View.VISIBLE);
                        }
                    });
        }
    }

    @Override
    public int getItemCount() {
        return paths.size();
    }

    /* Listener */
    public interface ItemActionListener {

        void onItemClick(View v, View imageView, int position);

        /**
         * FlowViewHolder ignores the result of onDeleteRequested and onTemplateClick; it returns
         * only onItemLongClick's result to the framework.
         */
        boolean onDeleteRequested(View v, int position, String path);

        boolean onTemplateClick(View v, int position, String path);

        boolean onItemLongClick(View v, int position, String path);

        /**
         * Returns a RecyclerView SCROLL_STATE_* value as last reported to the implementor.
         */
        int getScrollState();

        boolean isSelectable();
    }

}
