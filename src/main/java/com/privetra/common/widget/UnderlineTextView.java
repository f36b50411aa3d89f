package com.privetra.common.widget;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * setFlags replaces every paint flag, so only underline stays set, with anti-aliasing cleared too.
 */
public class UnderlineTextView extends AppCompatTextView
{
    public UnderlineTextView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public UnderlineTextView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
    }
}
