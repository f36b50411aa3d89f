/*
 * Shows four fixed product cards in a horizontal row and tracks which one is selected. setItems
 * binds exactly four products in order to the four layouts and records each product against its
 * layout in itemMap. A click looks the product up by layout, clears the previous selection, marks
 * and redraws the clicked card, then notifies the callback. Redrawing a card scales it up and
 * raises its elevation when selected, and shows a discount computed from the one-month product's
 * price.
 */
package com.privetra.fui.pay;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.privetra.common.tool.DurationFormatter;
import com.privetra.common.widget.tagview.TagColors;
import com.privetra.fui.R;
import com.privetra.fui.net.entity.product.YearUtil;
import com.privetra.fui.pay.entity.PackageProduct;
import com.privetra.w.other.TriangleLabelView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @description: 充值
 */
public class DiamondContentView extends LinearLayout implements View.OnClickListener {

    /**
     * Notified with the product of a clicked card after it is selected.
     */
    interface ItemClickListener {
        void onClicked(PackageProduct productInfo);
    }

    /**
     * Maps each bound product to its card; onClick, the discount and findItemView all read it.
     */
    private final Map<PackageProduct, RelativeLayout> itemMap = new HashMap<>();
    private ItemClickListener callback;

    /**
     * Card elevations: normal is read from the first card's layout value and selected is four
     * times that.
     */
    private float normalElevation;
    private float selectedElevation;

    private RelativeLayout itemFirst;
    private RelativeLayout itemSecond;
    private RelativeLayout itemSixth;
    private RelativeLayout itemTwelfth;

    public DiamondContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.pay_top_diamond, this, true);
        setOrientation(HORIZONTAL);

        itemFirst = findViewById(R.id.pay_item_1);
        itemSecond = findViewById(R.id.pay_item_2);
        itemSixth = findViewById(R.id.pay_item_6);
        itemTwelfth = findViewById(R.id.pay_item_12);

        CardView cardView = itemFirst.findViewById(R.id.pay_card);
        normalElevation = cardView.getCardElevation();
        selectedElevation = normalElevation * 4;

        // Registers this view as the click listener of the four cards, so onClick receives the
        // card layout itself.
        PayHelper.setClickListeners(this, itemFirst, itemSecond, itemSixth, itemTwelfth);
        setupBackgrounds();
    }

    public void setCallback(ItemClickListener callback) {
        this.callback = callback;
    }

    public void setItems(List<PackageProduct> products) {
        // Any count but four clears the map, so the cards keep their old content while clicks find
        // no product and do nothing.
        if (products == null || products.size() != 4) {
            itemMap.clear();
            return;
        }

        itemMap.clear();

        bindItem(products.get(0), itemFirst);
        bindItem(products.get(1), itemSecond);
        bindItem(products.get(2), itemSixth);
        bindItem(products.get(3), itemTwelfth);
    }

    /**
     * Cards not in itemMap, such as those left after an invalid setItems, are ignored.
     */
    @Override
    public void onClick(View v) {
        PackageProduct productInfo = findItemByView(v);
        if (productInfo == null) return;

        selectItem((RelativeLayout) v, productInfo);
        if (callback != null) callback.onClicked(productInfo);
    }

    /**
     * The card is drawn before it is put in itemMap, so during setItems the discount sees only
     * products bound earlier; a one-month product must come before longer ones for their discounts
     * to show on first bind.
     */
    private void bindItem(PackageProduct info, RelativeLayout layout) {
        updateItemView(info, layout);

        CardView cardView = layout.findViewById(R.id.pay_card);
        // Max elevation is set to the selected value so the card's shadow space already covers the
        // raised state.
        cardView.setMaxCardElevation(selectedElevation);

        itemMap.put(info, layout);
    }

    private void updateItemView(final PackageProduct info, final RelativeLayout layout) {
        // A null product or a month below 1 leaves the card untouched.
        if (info == null || info.month < 1) return;

        TextView type = layout.findViewById(R.id.pay_item_name);
        type.setText(DurationFormatter.formatDuration(info.month));
        type.setTypeface(null, info.isSelected ? Typeface.BOLD : Typeface.NORMAL);

        TriangleLabelView month = layout.findViewById(R.id.pay_month_tag);
        month.setSecondaryText(String.valueOf(info.month));

        layout.findViewById(R.id.pay_selected_tag).setVisibility(info.isSelected ? VISIBLE : GONE);

        float scale = info.isSelected ? 1.1f : 1;
        CardView cardView = layout.findViewById(R.id.pay_card);
        cardView.animate().scaleY(scale);
        cardView.animate().scaleX(scale);
        cardView.setCardElevation(info.isSelected ? selectedElevation : normalElevation);

        TextView priceAll = layout.findViewById(R.id.pay_item_price_all);
        priceAll.setText(PayTextFormatter.formatPrice(info.price));

        TextView priceDis = layout.findViewById(R.id.pay_item_price_discount);
        int month1Price = getOneMonthPrice();
        // The discount appears only for products of two months or more when a positive one-month
        // price exists.
        if (month1Price > 0 && info.month >= 2) {
            priceDis.setVisibility(VISIBLE);

            // Example: one-month price 30, product of 6 months priced 150 gives all = 180 and
            // discount = 30.
            int all = month1Price * info.month;
            int discount = all - info.price;

            Context context = layout.getContext();
            // When YearUtil.isYear2016(info.month) holds, the pay_price_discount_too_much text
            // replaces the amount.
            String text = String.format(
                    context.getString(R.string.pay_price_discount),
                    YearUtil.isYear2016(info.month)?
                            context.getString(R.string.pay_price_discount_too_much) : PayTextFormatter.formatPrice(discount));
            priceDis.setText(text);
        } else {
            priceDis.setVisibility(GONE);
        }
    }

    /**
     * Any non-positive result means no one-month product is bound; the caller only checks for a
     * value above zero.
     */
    private int getOneMonthPrice() {
        if (itemMap == null) return -1;
        for (PackageProduct productInfo : itemMap.keySet()) {
            if (productInfo == null) continue;
            if (productInfo.month != 1) continue;
            return productInfo.price;
        }
        return -2;
    }

    /**
     * Compares by identity with the clicked view.
     */
    private PackageProduct findItemByView(View view) {
        for (PackageProduct productInfo : itemMap.keySet()) {
            RelativeLayout layout = itemMap.get(productInfo);
            if (layout == view) {
                return productInfo;
            }
        }
        return null;
    }

    /**
     * Returns the card bound to the product with both the given productType and month, or null.
     */
    public View findItemView(int productType, int month) {
        for (PackageProduct key : itemMap.keySet()) {
            if (key == null) continue;
            if (key.productType != productType || key.month != month) continue;

            return itemMap.get(key);
        }

        return null;
    }

    /**
     * Only the first selected product found is cleared and redrawn; selectItem keeps at most one
     * selected when products arrive unselected.
     */
    public void clearSelection() {
        if (itemMap == null) return;

        for (PackageProduct productInfo : itemMap.keySet()) {
            if (productInfo.isSelected) {
                productInfo.isSelected = false;
                updateItemView(productInfo, itemMap.get(productInfo));
                break;
            }
        }
    }

    /**
     * Clearing first keeps a single card raised.
     */
    private void selectItem(final RelativeLayout layout, final PackageProduct info) {
        clearSelection();
        if (info == null) return;

        info.isSelected = true;
        updateItemView(info, layout);
    }

    private void setupBackgrounds() {
        setItemBackground(R.drawable.pay_blue, itemFirst);
        setItemBackground(R.drawable.pay_blue_b, itemSecond);
        setItemBackground(R.drawable.pay_red, itemSixth);
        setItemBackground(R.drawable.pay_golden, itemTwelfth);
    }

    private void setItemBackground(int coverResId, RelativeLayout layout) {
        ImageView cover = layout.findViewById(R.id.cover_gift_image);
        cover.setBackgroundResource(coverResId);

        // Card interior and month-tag colors are picked at random once, when the view is built.
        layout.findViewById(R.id.pay_card_inner).setBackgroundColor(TagColors.randomColor());
        TriangleLabelView month = layout.findViewById(R.id.pay_month_tag);
        month.setTriangleBackgroundColor(TagColors.randomColor());
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

}
