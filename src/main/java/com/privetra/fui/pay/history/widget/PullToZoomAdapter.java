package com.privetra.fui.pay.history.widget;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Adapter of the list below the zooming header.
 */
public abstract class PullToZoomAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    protected final Context context;

    public PullToZoomAdapter(Context context) {
        this.context = context;
    }

    public void notifyDataChanged() {
        notifyDataSetChanged();
    }
}
