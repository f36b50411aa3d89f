/*
 * Displays a day count in a two-view text switcher, either as a plain number or as years, months
 * and days with smaller unit labels. setValue picks the form from the size of the count, flipValue
 * switches to the other form, and showingYmd records which form is on screen. Both forms shrink
 * the text in proportion to its length beyond four characters so longer values fit. Style setters
 * update both child views, so a swap never shows a stale color or shadow.
 */
package com.privetra.days.day;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.privetra.common.util.ContextHolder;
import com.privetra.common.util.StringUtil;
import com.privetra.days.R;

public class TextSwitcher extends android.widget.TextSwitcher {
    /**
     * Base text size in sp for text of up to four characters, the length of maxValue.
     */
    private final float textSize = 12 * 10.0f;
    /**
     * Counts above this start in year-month-day form, and its digit count sets the length at which
     * the text starts to shrink.
     */
    private final int maxValue = 9999;
    private boolean showingYmd;

    public TextSwitcher(Context context, AttributeSet attrs) {
        super(context, attrs);
        initFactory(context, attrs);
    }

    private void initFactory(Context context, AttributeSet attrs) {
        // The factory is called for each child view, so both get the same inflated layout and base
        // size.
        setFactory(() -> createTextView(context));
    }

    private View createTextView(Context context) {
        TextView textView = (TextView) LayoutInflater.from(context).inflate(R.layout.switcher_content, null);
        textView.setTextSize(textSize);
        textView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return textView;
    }

    /**
     * Both children are updated because the switcher alternates between them on each setText.
     */
    void setTextColor(int color) {
        ((TextView) getNextView()).setTextColor(color);
        ((TextView) getCurrentView()).setTextColor(color);
    }

    void setTextShadowColor(int color) {
        ((TextView) getNextView()).setShadowLayer(10, 5, 5, color);
        ((TextView) getCurrentView()).setShadowLayer(10, 5, 5, color);
    }

    void setValue(int days) {
        // Counts above 9999 start as year-month-day, and flipValue later inverts this choice.
        showingYmd = days > maxValue;

        if (showingYmd) {
            setYMDFormat(days);
        } else {
            setPlainNumber(days);
        }
    }

    void flipValue(int days) {
        if (showingYmd) {
            setPlainNumber(days);
        } else {
            setYMDFormat(days);
        }

        // Toggled after drawing, so the flag describes the form now on screen.
        showingYmd ^= true;
    }

    private void setPlainNumber(int days) {
        String newValue = String.valueOf(days);
        String oldValue = ((TextView) getCurrentView()).getText().toString();
        // An unchanged value returns early so no animation runs.
        if (newValue.equals(oldValue)) {
            return;
        }

        // The animation direction comes from comparing the two texts as strings. On the first
        // fill, when the current text is empty, the animations are left as they were.
        boolean isIncr = newValue.compareTo(oldValue) > 0;
        if (!TextUtils.isEmpty(oldValue)) {
            setInAnimation(getContext(), isIncr ? R.anim.switcher_in : R.anim.switcher_in_);
            setOutAnimation(getContext(), isIncr ? R.anim.switcher_out : R.anim.switcher_out_);
        }

        TextView next = (TextView) getNextView();
        TextView cur = (TextView) getCurrentView();
        // Size is 4 / max(length, 4) times the base: three or four characters keep 120, and six
        // characters get 80.
        float textSizeUnified = String.valueOf(maxValue).length() / Math.max(newValue.length() * 1.0f, String.valueOf(maxValue).length()) * textSize;
        next.setTextSize(textSizeUnified);
        cur.setTextSize(textSizeUnified);
        setText(newValue);
    }

    private void setYMDFormat(int days) {
        if (!TextUtils.isEmpty(((TextView) getCurrentView()).getText().toString())) {
            setInAnimation(getContext(), R.anim.switcher_in);
            setOutAnimation(getContext(), R.anim.switcher_out);
        }

        // Uses 365-day years and 30-day months: 400 days gives 1 year with 35 left, which is 1
        // month and 5 days.
        int year = days / 365;
        int daysLeft = days % 365;
        int month = daysLeft / 30;
        daysLeft = daysLeft % 30;

        StringBuilder sb = new StringBuilder();
        StringBuilder html = new StringBuilder();


        if (year > 0) {
            String yearTitle = ContextHolder.getContext().getString(R.string.year);
            sb.append(year).append(yearTitle);
            html.append(year);
            StringUtil.appendSmall(html, yearTitle);
        }

        if (month > 0) {
            String monthTitle = ContextHolder.getContext().getString(R.string.month);
            sb.append(month).append(monthTitle);
            html.append(month);
            StringUtil.appendSmall(html, monthTitle);
        }

        // The day label is added only after a year or month, so 20 days shows as a bare 20.
        if (daysLeft > 0) {
            boolean hasMonth = sb.length() > 0;

            String dayTitle = ContextHolder.getContext().getString(R.string.day);
            sb.append(daysLeft);
            if (hasMonth) {
                sb.append(dayTitle);
            }
            html.append(daysLeft);
            if (hasMonth) {
                StringUtil.appendSmall(html, dayTitle);
            }
        }

        // When all three parts are zero, as for 0 days, the bare remainder is shown.
        if (sb.length() < 1) {
            sb.append(daysLeft);
            html.append(daysLeft);
        }

        String text = sb.toString();

        // Size is measured on the plain string with its labels, so the labels count toward
        // shrinking, while the html builder is what gets displayed.
        float textSizeUnified = String.valueOf(maxValue).length() / Math.max(text.length() * 1.0f, String.valueOf(maxValue).length());
        TextView next = (TextView) getNextView();
        TextView cur = (TextView) getCurrentView();
        float textSizeResult = textSizeUnified * textSize;
        next.setTextSize(textSizeResult);
        cur.setTextSize(textSizeResult);
        setText(Html.fromHtml(html.toString()));
    }
}
