/*
 * Text view that sets the typeface FontLoader returns for a fixed asset path and dark gray text;
 * because both are set after super runs, they replace any typeface or color given in XML.
 */
package com.privetra.common.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.privetra.typeface.FontLoader;

public class TypefaceTextView extends AppCompatTextView
{
    public TypefaceTextView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public TypefaceTextView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        Typeface carbon = FontLoader.loadTypefaceFromPath("fonts/dr_carbfred.ttf.zip");
        setTypeface(carbon);
        setTextColor(Color.DKGRAY);
    }
}
