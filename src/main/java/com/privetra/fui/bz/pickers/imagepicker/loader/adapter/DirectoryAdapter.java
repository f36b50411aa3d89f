/*
 * Shows a list of ImageFolder entries in an AdapterView. Each row has a cover thumbnail loaded
 * through the shared Picasso instance, the folder name, an image count and a check icon that is
 * visible only for checked folders. getView inflates a row only when no recycled view is offered;
 * otherwise it takes the ViewHolder stored in the view's tag, so findViewById runs once per row
 * view.
 */
package com.privetra.fui.bz.pickers.imagepicker.loader.adapter;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.privetra.fui.R;
import com.privetra.fui.bz.pickers.imagepicker.loader.model.ImageFolder;
import com.privetra.fui.utils.image.PicassoHolder;

import java.io.File;
import java.util.List;

/**
 * This is an adapter class for list of directories
 */
public class DirectoryAdapter extends BaseAdapter {

    /**
     * Kept exactly as passed in and may be null, which getCount reports as zero rows.
     */
    private final List<ImageFolder> directories;

    @Override
    public Object getItem(int position) {
        return getDirectory(position);
    }

    private static class ViewHolder {
        private final int thumbSize;
        private TextView nameView;
        private TextView countView;
        private ImageView coverView;
        private ImageView checkIcon;

        private ViewHolder(final View convertView) {
            coverView = convertView.findViewById(R.id.iv_dir_cover);
            checkIcon = convertView.findViewById(R.id.check_icon);
            nameView = convertView.findViewById(R.id.tv_dir_name);
            countView = convertView.findViewById(R.id.tv_dir_count);

            // The pixel size is truncated to int. resize(thumbSize, 0) fixes the width and lets
            // Picasso scale the height to keep the aspect ratio.
            thumbSize = (int) coverView.getContext().getResources().getDimension(R.dimen.image_picker_dir_pre_size);
        }

        private void bind(final ImageFolder directory) {
            final String path = directory.getCoverPath();
            // A null cover path is replaced with an empty path rather than passed to File. RGB_565
            // uses 2 bytes per pixel instead of 4, with no alpha.
            PicassoHolder.picasso.load(new File(path != null ? path : ""))
                    .placeholder(R.drawable.lib_gallery_image_loading)
                    .error(R.drawable.lib_gallery_image_loading)
                    .config(Bitmap.Config.RGB_565)
                    .resize(thumbSize, 0).into(coverView);
            nameView.setText(directory.getName());
            // Fills the localized count pattern with the folder's image count, e.g. 12 images
            // yields that string formatted with 12.
            countView.setText(String.format(nameView.getResources().getString(R.string.image_picker_directory_items), directory.getImages().size()));
        }
    }

    public DirectoryAdapter(List<ImageFolder> directories) {
        this.directories = directories;
    }

    @Override
    public int getCount() {
        return directories == null ? 0 : directories.size();
    }

    public ImageFolder getDirectory(int position) {
        return directories.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row ID is the folder's hashCode; hasStableIds is not overridden, so the default
        // false applies.
        return directories.get(position).hashCode();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_image_picker_directory_item, parent, false);
            holder = new ViewHolder(view);
            convertView = view;
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final ImageFolder directory = directories.get(position);

        holder.bind(directory);
        // Visibility is set on every bind because a recycled row would otherwise keep the previous
        // folder's check state.
        holder.checkIcon.setVisibility(directory.isChecked() ? View.VISIBLE : View.GONE);

        return convertView;
    }
}
