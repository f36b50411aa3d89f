package com.privetra.common.widget.tagview;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A text tag on a rounded background of a tag colour.
 */
public class TagModels extends AppCompatTextView {

    private final int tagBackgroundColor = TagColors.getDefaultColor();
    private final float borderRadius;

    public TagModels(Context context) {
        this(context, null);
    }

    public TagModels(Context context, AttributeSet attrs) {
        super(context, attrs);
        borderRadius = 4 * getResources().getDisplayMetrics().density;
        GradientDrawable background = new GradientDrawable();
        background.setColor(tagBackgroundColor);
        background.setCornerRadius(borderRadius);
        setBackground(background);
    }

    public int getTagBackgroundColor() {
        return tagBackgroundColor;
    }

    public float getBorderRadius() {
        return borderRadius;
    }
}
