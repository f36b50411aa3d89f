/*
 * Shows ToggleSwitchItem children in one horizontal row and reports the chosen one. setItems
 * rebuilds the row from the list, hides the separator of the last item and clicks the first item.
 * getSelectedValue then reads the first selected child and formats its pair.
 */
package com.privetra.common.widget.toggleswitch;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;
import android.widget.LinearLayout;

import com.privetra.common.util.AppUtils;

import java.util.List;

public class ToggleSwitch extends LinearLayout {

    public ToggleSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        initOrientation(context);
    }

    private void initOrientation(Context context) {
        setOrientation(LinearLayout.HORIZONTAL);
    }

    /**
     * Returns "" when no child is selected; otherwise first and second are joined with "_", so the
     * pair (30, 100) gives "30_100".
     */
    public String getSelectedValue() {
        Pair selected = getSelected();
        if (selected == null) {
            return "";
        }
        return selected.first + "_" + selected.second;
    }

    /**
     * Checks children in order and returns the pair of the first selected one; every child must be
     * a ToggleSwitchItem or the cast fails.
     */
    private Pair getSelected() {
        for (int i = 0, count = getChildCount(); i < count; i++) {
            View child = getChildAt(i);
            if (child.isSelected()) {
                return ((ToggleSwitchItem) child).getValue();
            }
        }
        return null;
    }

    public void setItems(ItemSelectFilter filter, List<Pair> values) {
        removeAllViews();
        if (AppUtils.isEmpty(values)) {
            return;
        }
        ToggleSwitchItem item;
        for (Pair value : values) {
            item = (ToggleSwitchItem) new ToggleSwitchItem(getContext())
                    .bind(filter, value);
            addView(item);

            // True only for the last value, because child count grows by one per pass after
            // removeAllViews.
            if (getChildCount() == values.size()) {
                item.hideSeparator();
            }
        }
        // The click goes through the first item's filter check, so it starts selected unless the
        // filter refuses it.
        getChildAt(0).performClick();
    }

}
