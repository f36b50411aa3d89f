/*
 * ViewPager adapter that builds one zoomable image page per path and stores each path as the
 * image's plain tag. Names accepted by isFuiImageName but not isMosaicImageName are set straight
 * from their URI; other images load downscaled through Picasso. After loading, the page root is
 * tinted white for stamp paths, or with a palette title color taken from the bitmap.
 * PagerController toggles two flags: one stops palette extraction, the other stops background
 * painting while colors are still recorded as the layout's tag.
 */
package com.privetra.fui.browse.gallery.pager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;

import com.privetra.common.palette.PaletteUtils;
import com.privetra.common.palette.Swatch;
import com.privetra.common.tool.ImageUtils;
import com.privetra.common.util.DisplayUtil;
import com.privetra.fui.R;
import com.privetra.fui.bz.gallery.GalleryView;
import com.privetra.fui.utils.image.PicassoHolder;
import com.privetra.picasso.Callback;
import com.privetra.common.widget.TouchImageView;
import com.privetra.stamp.StampFileHelper;

import java.util.List;

public class PhotoPagerAdapter extends PagerAdapter {

    private Context context;
    private final List<String> paths;
    private TouchImageView.OnTouchImageViewListener touchListener;
    /**
     * When true, no palette is extracted for images that finish loading.
     */
    private boolean paletteSuppressed;
    /**
     * When true, applyColor records the color as a tag without painting it.
     */
    private boolean colorSuppressed;
    private TouchImageView.OnInflatedListener inflatedListener = new TouchImageView.OnInflatedListener() {

        @Override
        public boolean isLastPath(String path) {
            // An empty path, or a null or empty list, counts as last.
            if (TextUtils.isEmpty(path)) {
                return true;
            }
            if (paths == null || paths.isEmpty()) {
                return true;
            }
            // Compares by equals with the final entry, so a copy of the last path at an earlier
            // position also counts as last.
            return path.equals(paths.get(paths.size() - 1));
        }

        @Override
        public void onInflated() {

        }
    };

    PhotoPagerAdapter(Context context, List<String> paths,
                            TouchImageView.OnTouchImageViewListener touchListener) {
        this.context = context;
        this.paths = paths;
        this.touchListener = touchListener;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LayoutInflater inflater = (LayoutInflater) container.getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, so the root's own layout_* attributes are not applied.
        View itemView = inflater.inflate(R.layout.lib_gallery_pager_item, null);

        ImageView imageView = (ImageView) itemView.findViewById(R.id.frame);
        imageView.setTag(R.id.track_ignore_tag, true);

        final String path = paths.get(position);
        final TouchImageView photoView = (TouchImageView) imageView;
        photoView.setOnTouchImageViewListener(touchListener);
        photoView.setOnInflatedListener(inflatedListener);
        // PagerController.performRemove reads this plain tag back to delete the image. The keyed
        // track_ignore_tag set above is stored separately.
        imageView.setTag(path);

        loadImage(imageView, path, (LinearLayout) itemView.findViewById(R.id.gallery_adapter_root));

        // Inserted at child index 0, so the newest page comes first among the pager's children.
        container.addView(itemView, 0);

        return itemView;
    }

    public void resetTouchState() {
        if (touchListener != null) {
            touchListener.onRelease();
        }
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return paths == null ? 0 : paths.size();
    }

    @Override
    public boolean isViewFromObject(final View view, final Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE for every page makes notifyDataSetChanged drop and rebuild all
        // pages, which is how deletions appear.
        return POSITION_NONE;
    }

    void setTouchListener(TouchImageView.OnTouchImageViewListener touchListener) {
        this.touchListener = touchListener;
    }

    private void loadImage(final ImageView imageView, final String path, final LinearLayout layout) {
        if (TextUtils.isEmpty(path)) {
            imageView.setImageDrawable(null);
            return;
        }

        // These images are set synchronously, so their drawable can be read for a palette right
        // away.
        if (ImageUtils.isFuiImageName(path) && !ImageUtils.isMosaicImageName(path)) {
            imageView.setImageURI(Uri.parse(path));
            if (isStamped(path)) {
                applyColor(layout, Color.WHITE);
            } else {
                extractPalette(imageView, layout);
            }
            return;
        }

        // Targets half the screen in each dimension. For example, a 1080x1920 screen passes
        // 540x960 with the path to calculateSize.
        Pair<Integer, Integer> sizes = com.privetra.audio.ImageUtils.calculateSize(
                DisplayUtil.screenWidth / 2,
                DisplayUtil.screenHeight / 2,
                path);
        PicassoHolder.picasso.load(path)
                .placeholder(R.drawable.lib_gallery_image_loading)
                .config(Bitmap.Config.RGB_565)
                .resize(sizes.first, sizes.second)
                .into(imageView, new Callback() {
                    @Override
                    public void onSuccess() {
                        if (isStamped(path)) {
                            applyColor(layout, Color.WHITE);
                        } else {
                            extractPalette(imageView, layout);
                        }
                    }

                    @Override
                    public void onError() {
                        // On failure, a GalleryView context is asked to reload its images; other
                        // contexts do nothing.
                        if (context instanceof GalleryView) {
                            ((GalleryView) context).reloadImages();
                        }
                    }
                });
    }

    private boolean isStamped(String path) {
        if (path == null) {
            // A null path is treated as stamped and gets a white background.
            return true;
        }
        return StampFileHelper.isStampPath(path);
    }

    private void extractPalette(ImageView imageView, LinearLayout layout) {
        Drawable drawable = imageView.getDrawable();
        // Palette extraction needs a bitmap, so drawables of any other type are skipped.
        if (!(drawable instanceof BitmapDrawable)) {
            return;
        }

        Bitmap bitmap = ((BitmapDrawable)drawable).getBitmap();
        if (paletteSuppressed || !ImageUtils.isValidBitmap(bitmap)) {
            return;
        }

        // The callback applies the title color only when ImageUtils.isReady accepts the swatch.
        PaletteUtils.generate(bitmap, false, swatch -> applyPalette(layout, swatch));
    }

    private void applyPalette(LinearLayout layout, Swatch swatch) {
        if (!ImageUtils.isReady(swatch)) {
            return;
        }
        applyColor(layout, swatch.getTitleColor());
    }

    private void applyColor(LinearLayout layout, int color) {
        // The tag is written even while painting is suppressed, so PagerController can read the
        // color later for the next page's background.
        layout.setTag(color);
        if (!colorSuppressed) {
            layout.setBackgroundColor(color);
        }
    }

    void setPaletteSuppressed(boolean suppressed) {
        this.paletteSuppressed = suppressed;
    }

    void setColorSuppressed(boolean suppressed) {
        this.colorSuppressed = suppressed;
    }

}
