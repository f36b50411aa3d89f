package com.privetra.common.widget.waitingdot;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Three waiting dots that light up one after another while playing.
 */
public class DotsTextView extends AppCompatTextView {

    private static final int STEP_MS = 300;

    private int lit;
    private boolean playing;

    private final Runnable step = new Runnable() {
        @Override
        public void run() {
            lit = (lit + 1) % 4;
            showDots();
            postDelayed(this, STEP_MS);
        }
    };

    public DotsTextView(Context context) {
        this(context, null);
    }

    public DotsTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Dots beyond the lit count are drawn transparent, so the text keeps its width.
     */
    private void showDots() {
        SpannableString dots = new SpannableString("...");
        dots.setSpan(new ForegroundColorSpan(0), lit, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        setText(dots);
    }

    public void showAndPlay() {
        setVisibility(View.VISIBLE);
        if (!playing) {
            playing = true;
            lit = 0;
            showDots();
            postDelayed(step, STEP_MS);
        }
    }

    public void hideAndStop() {
        playing = false;
        removeCallbacks(step);
        setVisibility(View.GONE);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(step);
        playing = false;
        super.onDetachedFromWindow();
    }
}
