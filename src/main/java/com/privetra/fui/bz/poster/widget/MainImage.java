package com.privetra.fui.bz.poster.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.privetra.common.widget.TouchImageView;

/**
 * Adds nothing to TouchImageView and only provides the constructor used when inflating layouts.
 */
public class MainImage extends TouchImageView {
    public MainImage(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }
}
