package com.privetra.common.widget;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Adds underline to the existing paint flags, so anti-aliasing and the other flags stay set.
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
        getPaint().setFlags(getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);
    }
}
