package com.privetra.w.input;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * An EditText that hands out its text without surrounding spaces.
 */
public class XEditText extends AppCompatEditText {

    public XEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public String getTextTrimmed() {
        return getText() == null ? "" : getText().toString().trim();
    }
}
