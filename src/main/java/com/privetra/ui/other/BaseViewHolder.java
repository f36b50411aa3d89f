package com.privetra.ui.other;

import android.view.View;

/**
 * The same holder as com.privetra.w.other.BaseViewHolder, under the name the message lists import.
 */
public abstract class BaseViewHolder<T> extends com.privetra.w.other.BaseViewHolder<T> {

    public BaseViewHolder(View itemView) {
        super(itemView);
    }
}
