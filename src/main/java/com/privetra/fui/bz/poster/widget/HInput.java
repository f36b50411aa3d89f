package com.privetra.fui.bz.poster.widget;

import android.content.Context;
import android.text.InputFilter;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A horizontal poster text; its android:maxLength limits what the poster's editor lets the user
 * type into it.
 */
public class HInput extends AppCompatTextView {
    public HInput(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public void setText(String text) {
        super.setText(text);
    }

    /**
     * The limit of the view's length filter, or 0 when it has none.
     */
    public int getMaxLength() {
        for (InputFilter filter : getFilters()) {
            if (filter instanceof InputFilter.LengthFilter) {
                return ((InputFilter.LengthFilter) filter).getMax();
            }
        }
        return 0;
    }
}
