/*
 * Builds a horizontal row of text buttons, one per aspect ratio, each tagged with its RatioItem. A
 * click looks up the tag and passes the ratio's float value to the registered callback, which
 * PuzzleProcessActivity uses to set the collage's width-to-height factor.
 */
package com.privetra.fui.bz.puzzle;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.privetra.common.util.DisplayUtil;
import com.privetra.common.util.ViewUtil;
import com.privetra.fui.R;

public class RatioView extends LinearLayout {

    public RatioView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initItems(context);
    }

    private void initItems(Context context) {
        RatioItem[] ratios = getRatioItemData();
        View.OnClickListener listener = this::onItemClick;
        // One LayoutParams with width 0 and weight 1 is shared by all children, so they split the
        // row's width equally; the height comes from the puzzle ruler dimension.
        LayoutParams params = new LayoutParams(0,
                DisplayUtil.getDimen(R.dimen.puzzle_ruler_height));
        params.weight = 1;
        for (RatioItem ratio : ratios) {
            TextView child = new TextView(context);
            child.setOnClickListener(listener);
            child.setLayoutParams(params);

            child.setGravity(Gravity.CENTER);
            child.setTextSize(11f);
            child.setTextColor(ContextCompat.getColor(getContext(), R.color.puzzle_ruler_text));

            child.setText(ratio.label);
            // The item is stored under a view tag so onItemClick can recover its ratio.
            child.setTag(R.id.crop_button_bean_tag, ratio);
            ViewUtil.setSelectableBackground(getContext(), child);

            addView(child);
        }

    }

    /**
     * Clicks on a view without the tag, or before setCallback is called, are ignored.
     */
    private void onItemClick(View view) {
        RatioItem ratio = (RatioItem) view.getTag(R.id.crop_button_bean_tag);
        if (ratio == null) {
            return;
        }
        if (callback != null) {
            callback.onClicked(ratio.ratio);
        }
    }

    private OnRatioClickListener callback;
    public interface OnRatioClickListener {
        void onClicked(float ratio);
    }

    public void setCallback(OnRatioClickListener callback) {
        this.callback = callback;
    }

    private static class RatioItem {
        private final float ratio;
        private final String label;

        private RatioItem(float ratio, String label) {
            this.ratio = ratio;
            this.label = label;
        }
    }

    /**
     * Each ratio is the label's width divided by its height, so 2:3 is 1 / 1.5, about 0.667, and
     * 16:9 is about 1.778. A new array is built on each call.
     */
    private RatioItem[] getRatioItemData()  {
        return new RatioItem[] {
                new RatioItem(1, "1:1"),
                new RatioItem(1.5f, "3:2"),
                new RatioItem(1f / 1.5f, "2:3"),
                new RatioItem(4f / 3f, "4:3"),
                new RatioItem(3f / 4f, "3:4"),
                new RatioItem(16f / 9f, "16:9"),
                new RatioItem(9f / 16f, "9:16")
        };
    }
}
