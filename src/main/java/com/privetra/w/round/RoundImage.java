/*
 * Image view that gets the same rounded RoundDrawable background as RoundButton, read from the
 * RoundButton styleable, while AppCompatImageView still draws its image.
 */
package com.privetra.w.round;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * 圆角Image
 */
public final class RoundImage extends AppCompatImageView {

    public RoundImage(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundImage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundButton);
        RoundHelper.applyAttributes(a, this);
        a.recycle();
    }
}
