package com.privetra.fui.bz.poster.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.privetra.common.widget.PlumbTextView;

/**
 * Adds nothing to PlumbTextView and only provides the constructor used when inflating layouts.
 */
public class VInput extends PlumbTextView {
    public VInput(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }
}
