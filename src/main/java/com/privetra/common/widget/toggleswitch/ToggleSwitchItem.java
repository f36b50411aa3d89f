/*
 * Is one option of the switch row. It inflates a layout with a title, a point text and a
 * separator, and shows a pair whose first is a duration and whose second is a price. On click it
 * asks the optional filter, then becomes the only selected child of its parent. Until bind runs,
 * value and filter are null and a click selects the item.
 */
package com.privetra.common.widget.toggleswitch;

import android.content.Context;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privetra.common.tool.DurationFormatter;
import com.privetra.fui.R;

class ToggleSwitchItem extends LinearLayout {

    /**
     * Set by bind; both first and second must be Integer, because bind casts them.
     */
    private Pair value;

    private TextView pointView;
    private TextView titleView;
    private View separator;
    private ItemSelectFilter selectFilter;

    public ToggleSwitchItem(Context context) {
        super(context);
        initViews(context);
    }


    private void initViews(Context context) {
        setOrientation(HORIZONTAL);
        setClickable(true);

        LayoutInflater.from(context).inflate(R.layout.dialog_pay_switch_item, this, true);

        titleView = findViewById(R.id.text_name);
        pointView = findViewById(R.id.text_point);
        separator = findViewById(R.id.separator);

        setBackgroundResource(R.drawable.toggle_switch_item_bg);
        setOnClickListener(this::onItemClick);
    }


    private void onItemClick(View v) {
        // A null filter lets every click through.
        if (selectFilter != null && !selectFilter.canSelect(value)) {
            return;
        }
        selectSelf();
    }

    /**
     * Clears selection on every child of the parent, this one included, then selects this one; the
     * item must already be in a ViewGroup.
     */
    private void selectSelf() {
        ViewGroup container = (ViewGroup) getParent();
        int childCount = container.getChildCount();
        for (int i = 0; i < childCount; i++) {
            container.getChildAt(i).setSelected(false);
        }
        setSelected(true);
    }

    Pair getValue() {
        return value;
    }

    /**
     * A null value returns the item unchanged and keeps any earlier filter and value; the return
     * of this allows the chained call in ToggleSwitch.setItems.
     */
    ToggleSwitchItem bind(ItemSelectFilter filter, Pair value) {
        if (value == null) {
            return this;
        }
        this.selectFilter = filter;
        this.value = value;

        String title = DurationFormatter.formatDuration((Integer) value.first);
        titleView.setText(title);

        int price = (Integer) value.second;
        // The price is the only format argument given to the point_exchange_need string.
        String point = String.format(getContext().getString(R.string.point_exchange_need), price);
        pointView.setText(point);

        return this;
    }

    void hideSeparator() {
        separator.setVisibility(GONE);
    }
}
