package com.privetra.common.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Types its text out one character at a time, then runs the callback.
 */
public class AutoTypeTextView extends AppCompatTextView {

    private static final int CHAR_DELAY_MS = 150;

    private Runnable callback;
    private String typing = "";
    private int typed;

    private final Runnable typeNext = new Runnable() {
        @Override
        public void run() {
            typed++;
            setText(typing.substring(0, typed));
            if (typed < typing.length()) {
                postDelayed(this, CHAR_DELAY_MS);
            } else if (callback != null) {
                callback.run();
            }
        }
    };

    public AutoTypeTextView(Context context) {
        super(context);
    }

    public AutoTypeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCallback(Runnable callback) {
        this.callback = callback;
    }

    /**
     * Starts over with the given text; an empty text runs the callback at once.
     */
    public void typeText(String text) {
        removeCallbacks(typeNext);
        typing = text == null ? "" : text;
        typed = 0;
        setText("");
        if (typing.isEmpty()) {
            if (callback != null) {
                post(callback);
            }
            return;
        }
        postDelayed(typeNext, CHAR_DELAY_MS);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(typeNext);
        super.onDetachedFromWindow();
    }
}
