package com.privetra.w.other;

import android.content.Context;
import android.view.View;

import androidx.annotation.ColorRes;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A holder that keeps the item it shows. Subclasses override bind and call super.bind, so the
 * item read later (on a click) is the one the row shows now.
 */
public abstract class BaseViewHolder<T> extends RecyclerView.ViewHolder {

    private T item;

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    public void bind(int position, T item) {
        this.item = item;
    }

    public T getItem() {
        return item;
    }

    public T getData() {
        return item;
    }

    public Context getContext() {
        return itemView.getContext();
    }

    /**
     * The page (activity) the row sits in; trackers take it as their context.
     */
    public Context getPageName() {
        return itemView.getContext();
    }

    public String getString(@StringRes int resId) {
        return getContext().getString(resId);
    }

    public int getColor(@ColorRes int resId) {
        return ContextCompat.getColor(getContext(), resId);
    }
}
