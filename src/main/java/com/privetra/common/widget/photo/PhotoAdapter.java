/*
 * Lists photo URLs, starting with the one given to the constructor, and loads each into a circular
 * image through PicassoHolder.picassoFallback. getView remembers the last image view it bound, so
 * loadUrl can reload that view with another URL without changing the list.
 */
package com.privetra.common.widget.photo;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.privetra.fui.FuiApplication;
import com.privetra.fui.R;
import com.privetra.fui.utils.image.CircleTransform;
import com.privetra.fui.utils.image.PicassoHolder;

import java.util.ArrayList;
import java.util.List;

public class PhotoAdapter extends BaseAdapter {

    private final List<String> urls = new ArrayList<>();

    /**
     * Last view bound by getView; loadUrl does nothing until getView has run at least once.
     */
    private ImageView imageView;

    public PhotoAdapter(String initUrl) {
        urls.add(initUrl);
    }

    /**
     * The URL only replaces what the view shows and is not added to urls, so rebinding the row
     * shows the listed URL again.
     */
    public PhotoAdapter loadUrl(String url) {
        if (imageView != null) {
            loadInto(imageView, url);
        }
        return this;
    }

    @Override
    public int getCount() {
        return urls.size();
    }

    @Override
    public Object getItem(int position) {
        return urls.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Recycled rows reuse the ViewHolder kept in the tag, avoiding another inflate and
        // findViewById.
        if (convertView == null) {
            convertView = LayoutInflater.from(FuiApplication.getInstance()).inflate(R.layout.photo_with_padding_view, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.imageView = (ImageView) convertView.findViewById(R.id.setting_logo_photo);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        String url = urls.get(position);
        // An empty or null URL is replaced by a fixed non-empty string before loading.
        if (TextUtils.isEmpty(url)) {
            url = "987";
        }
        loadInto(viewHolder.imageView, url);
        this.imageView = viewHolder.imageView;
        return convertView;
    }

    private void loadInto(ImageView imageView, String url) {
        // Shows the launcher icon while loading and on error, and passes the result through
        // CircleTransform.
        PicassoHolder.picassoFallback
                .load(url)
                .placeholder(R.mipmap.ic_launcher)
                .error(R.mipmap.ic_launcher)
                .transform(new CircleTransform())
                .into(imageView);
    }

    class ViewHolder {
        private ImageView imageView;
    }
}
