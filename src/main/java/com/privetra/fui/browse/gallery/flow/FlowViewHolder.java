/*
 * Holds the views of one flow grid item and routes its clicks to the ItemActionListener. The
 * delete control, the template control and the rest of the item each map to a different listener
 * call. Each call carries the current adapter position and the path that FlowAdapter stored on
 * bind.
 */
package com.privetra.fui.browse.gallery.flow;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.privetra.fui.R;

class FlowViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener,
        View.OnLongClickListener {

    final ImageView imageView;
    final TextView captionView;
    final FlowAdapter.ItemActionListener listener;
    final View deleteView;
    final View templateView;
    /**
     * Written by FlowAdapter.bindHolder; null until the first bind.
     */
    String path;

    public FlowViewHolder(View itemView, FlowAdapter.ItemActionListener listener) {
        super(itemView);
        this.listener = listener;
        templateView = itemView.findViewById(R.id.template);
        deleteView = itemView.findViewById(R.id.delete);
        captionView = (TextView) itemView.findViewById(R.id.gallery_flow_text);
        imageView = (ImageView) itemView.findViewById(R.id.gallery_flow_image);

        imageView.setTag(R.id.track_ignore_tag, true);
        itemView.setOnClickListener(this);
        templateView.setOnClickListener(this);
        deleteView.setOnClickListener(this);

        listener.isSelectable();
    }

    @Override
    public void onClick(View v) {
        // Can be NO_POSITION (-1) while the item is removed or not yet laid out. It is passed on
        // unchecked, and FlowController.removeItem treats it as out of range.
        int position = getAdapterPosition();
        if (v == deleteView) {
            listener.onDeleteRequested(v.findViewById(R.id.gallery_flow_image), position, path);
        } else if (v == templateView) {
            listener.onTemplateClick(v.findViewById(R.id.gallery_flow_image), position, path);
        } else {
            // findViewById searches v and its children, so on the item view it finds the
            // thumbnail. FlowController.onItemClick ignores a null result.
            View imageView = v.findViewById(R.id.gallery_flow_image);
            listener.onItemClick(v, imageView, position);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        int position = getAdapterPosition();
        // The listener's answer tells the framework whether the long press was consumed.
        return listener.onItemLongClick(v.findViewById(R.id.gallery_flow_image), position, path);
    }
}
