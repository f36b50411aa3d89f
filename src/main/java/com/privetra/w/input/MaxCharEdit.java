/*
 * Edit field whose content is capped by a measured width rather than a plain character count, read
 * from the maxChar attribute with 5 as default. After the attribute is read, WeightedLengthFilter
 * is appended to the existing input filters and the current text is set again so it passes that
 * filter; setText(String) truncates programmatic text the same way. An optional emoji filter can
 * be appended through the same addFilter path.
 */
package com.privetra.w.input;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import com.privetra.common.util.TextWidthUtils;

import java.util.Arrays;

/**
 * An edit widget with custom attribute support and some commonly used functions<br>
 * working with attribute {@link R.styleable#MaxCharEdit},
 * e.g. app:maxChar="5"
 */
public class MaxCharEdit extends AppCompatEditText {

    private int maxLength;


    public MaxCharEdit(Context context, AttributeSet attrs) {
        super(context, attrs);

        applyAttributes(attrs);
    }

    public void setText(String s) {
        s = TextWidthUtils.truncateToWidth(s, maxLength);
        super.setText(s);
    }

    private void applyAttributes(AttributeSet set) {
        // Without attributes maxLength stays 0 and no width filter is added.
        if (set == null) {
            return;
        }
        TypedArray ta = getContext().getTheme().obtainStyledAttributes(set, R.styleable.MaxCharEdit, 0, 0);
        this.maxLength = ta.getInt(R.styleable.MaxCharEdit_maxChar, 5);
        ta.recycle();

        this.addFilter(new WeightedLengthFilter());
        // Re-setting the current text runs it through the filters just installed, trimming any
        // initial text that exceeds the limit.
        setText(getText());
    }

    protected void addFilter(InputFilter filter) {
        // Copies the current filters and appends the new one, so filters set earlier, e.g. from
        // XML, keep working.
        InputFilter[] oldFilters = getFilters();
        InputFilter[] newFilters = Arrays.copyOf(oldFilters, oldFilters.length + 1);
        newFilters[oldFilters.length] = filter;
        setFilters(newFilters);
    }

    public int getMaxLength() {
        return maxLength;
    }

    /**
     * Only changes the limit for later edits, since the filter reads maxLength on each call; text
     * already present is not re-checked.
     */
    public void setMaxChar(int maxChar) {
        this.maxLength = maxChar;
    }

    private class WeightedLengthFilter implements InputFilter {
        @Override
        public CharSequence filter(CharSequence source, int start, int end,
                                   Spanned dest, int destStart, int destEnd) {
            // A limit below 1 disables the check entirely.
            if (maxLength < 1) {
                return source;
            }
            // An empty source is a deletion; returning empty lets the removal go ahead.
            if (source == null || TextUtils.isEmpty(source)) {
                return "";
            }

            float existingWeight = 0;
            if (dest != null) {
                existingWeight = TextWidthUtils.measureWidth(dest.subSequence(0, destStart).toString()
                        + dest.subSequence(destEnd, dest.length()).toString());
                // Measures the current text, leaving out any range being replaced.
                if (existingWeight >= maxLength) {
                    return "";
                }
            }

            float inputWeight = TextWidthUtils.measureWidth(source.toString());
            // Input that measures zero or less is dropped.
            if (inputWeight <= 0) {
                return "";
            }
            if (existingWeight + inputWeight <= maxLength) {
                return source;
            }
            // e.g. with maxLength 5, remaining text weighing 3 and input weighing 4, the input is
            // cut to fit a width of 2.
            String truncate = TextWidthUtils.truncateToWidth(source.toString(), maxLength - existingWeight);
            return truncate;
        }
    }

    protected static class EmojiFilter implements InputFilter {

        /**
         * This filter will constrain edits not to contain emoji.
         *
         * @return A non-null CharSequence will mean to reject the source char sequence
         */
        @Override
        public CharSequence filter(CharSequence source, int start, int end,
                                   Spanned dest, int dstart, int dend) {
            for (int index = start; index < end; index++) {
                // Checked one char at a time, so a surrogate half of any supplementary character
                // or any other-symbol char rejects the whole inserted text.
                int type = Character.getType(source.charAt(index));

                if (type == java.lang.Character.SURROGATE || type == java.lang.Character.OTHER_SYMBOL) {
                    return "";
                }
            }
            return null;
        }
    }

    /**
     * adds an emoji filter for this edit
     */
    public void installEmojiFilter() {
        addFilter(new EmojiFilter());
    }
}
