/*
 * A card that inflates pay_top_gold_item and binds its views through GoldItemView_ViewBinding.
 * setItem shows a product's title, its monthly price in the struck-through text, and its month
 * label on a triangle tag with a random color. Selecting scales the inner root view to 1.05 and
 * shows the tag view; deselecting restores both.
 */
package com.privetra.fui.pay;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import butterknife.BindView;

import com.privetra.common.widget.tagview.TagColors;
import com.privetra.common.widget.waitingdot.StrikeTextView;
import com.privetra.fui.R;
import com.privetra.fui.pay.entity.PackageProduct;
import com.privetra.w.other.TriangleLabelView;

class GoldItemView extends CardView {
    @BindView(R.id.root)
    View root;

    @BindView(R.id.name)
    TextView name;

    @BindView(R.id.strike)
    StrikeTextView strike;

    @BindView(R.id.tag)
    View tag;

    @BindView(R.id.type)
    TriangleLabelView type;

    /**
     * The product last shown; GoldContentView matches it in findItemView.
     */
    private PackageProduct item;

    GoldItemView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.pay_top_gold_item, this, true);
        // Binding must follow the inflate, because its lookups search this card's children for the
        // ids.
        new GoldItemView_ViewBinding(this, this);
    }

    public PackageProduct getItem() {
        return item;
    }

    /**
     * A null product is ignored and the previous one stays shown.
     */
    public void setItem(PackageProduct item) {
        if (item == null) return;
        this.item = item;

        name.setText(item.buildTitle());

        // The monthly price is filled into the p_gold_origin format string.
        String text = String.format(getResources().getString(R.string.p_gold_origin), item.getMonthlyPrice());
        strike.setText(text);
        type.setSecondaryText(item.getMonthLabel());
        type.setTriangleBackgroundColor(TagColors.randomColor());
    }

    /**
     * Also scales the root and toggles the tag, so GoldContentView.selectView drives both effects.
     */
    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        animateScale(selected, root);
        tag.setVisibility(selected ? VISIBLE : GONE);
    }

    private void animateScale(boolean selected, View view) {
        // Both axes use the view's single ViewPropertyAnimator, so they animate together.
        float scale = selected ? 1.05f : 1;
        view.animate().scaleY(scale);
        view.animate().scaleX(scale);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }
}
