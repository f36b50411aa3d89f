/*
 * Custom view with no drawing of its own: its look is a RoundDrawable background that RoundHelper
 * builds from the RoundButton attributes. It keeps its own copy of the solid color, which setBg
 * replaces when it restyles the view.
 */
package com.privetra.w.round;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

/**
 * 实心纯色的圆角按钮，
 * 也可以设置有边框的圆角按钮
 */
public final class RoundButton extends View {

    // 原色
    private int bgColor;

    public RoundButton(Context context) {
        this(context, null);
    }

    public RoundButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundButton);

        // 原色
        bgColor = a.getColor(R.styleable.RoundButton_btnSolidColor, 0);

        // 应用属性
        RoundHelper.applyAttributes(a, this);
        a.recycle();
    }

    /**
     * Relies on the constructor having installed the RoundDrawable, because applyBackground casts
     * to it. Its radius becomes DisplayUtil.dpToPx(15) and its stroke 1 px, replacing what the XML
     * gave.
     */
    public void setBg(int colorRes) {
        this.bgColor = ContextCompat.getColor(getContext(), colorRes);
        RoundHelper.applyBackground(getContext(), this, colorRes);
    }

    /**
     * Returns the normal color only, never the darker shade shown while the button is pressed.
     */
    public int getBgColor() {
        return bgColor;
    }
}
