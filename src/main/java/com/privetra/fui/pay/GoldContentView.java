/*
 * Builds a row of GoldItemView cards for a product list and keeps one of them selected. setItems
 * rebuilds all children, putting a weighted empty TextView before each card and after the last one
 * so the cards spread evenly. A card click selects it by toggling setSelected on every card child
 * and then notifies the callback. Example: three products give seven children: spacer, card,
 * spacer, card, spacer, card, spacer.
 */
package com.privetra.fui.pay;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privetra.common.util.AppUtils;
import com.privetra.common.util.DisplayUtil;
import com.privetra.fui.pay.entity.PackageProduct;

import java.util.List;

public class GoldContentView extends LinearLayout {
    interface ItemClickListener {
        void onClicked(PackageProduct productInfo);
    }

    private ItemClickListener callback;

    public GoldContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);

        // Adds 54 dp to the existing left and right padding.
        int padding = DisplayUtil.dpToPx(54);
        setPadding(getPaddingLeft() + padding, getPaddingTop(),
                getPaddingRight() + padding, getPaddingBottom());
    }

    public void setCallback(ItemClickListener callback) {
        this.callback = callback;
    }

    /**
     * Old children are always removed, so a null or empty list leaves the row empty.
     */
    public void setItems(List<PackageProduct> products) {
        removeAllViews();
        if (AppUtils.isEmpty(products)) return;

        // Card width is in sp, so it grows with the font scale, while the height is a fixed 45 dp.
        LayoutParams params = new LayoutParams(DisplayUtil.spToPx(78.0f), DisplayUtil.dpToPx(45));
        // Zero width with weight 1 makes the spacers share the leftover width equally.
        LayoutParams margin = new LayoutParams(0, 1);
        margin.weight = 1;
        addView(new TextView(getContext()), margin);

        for (PackageProduct product : products) {
            if (product == null) continue;
            GoldItemView itemView = new GoldItemView(getContext());
            itemView.setItem(product);
            // Each listener captures its own card and product.
            itemView.setOnClickListener(v -> onItemClick(itemView, product, v));
            addView(itemView, params);
            addView(new TextView(getContext()), margin);
        }
    }

    private void onItemClick(GoldItemView itemView, PackageProduct product, View v) {
        selectView(itemView);
        if (callback != null) callback.onClicked(product);
    }

    /**
     * Passing null deselects every card; non-card spacer children are skipped.
     */
    public void selectView(GoldItemView itemView) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof GoldItemView) {
                child.setSelected(itemView != null && child == itemView);
            }
        }
    }

    /**
     * Returns the first card whose product matches both productType and month, or null.
     */
    public View findItemView(int productType, int month) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof GoldItemView) {
                GoldItemView itemView = (GoldItemView) child;
                PackageProduct product = itemView.getItem();
                if (product == null) continue;
                if (productType != product.productType) continue;
                if (month != product.month) continue;

                return child;
            }
        }
        return null;
    }
}
