/*
 * Horizontal strip for choosing one feed order and any number of category tags, both kept in
 * AppPreferences. The three order buttons act as a single choice: a tap on an unselected one
 * clears the others, saves its code and emits it on orderChangePublisher. Each tag's selected
 * state mirrors whether its id shares bits with the stored category mask.
 */
package com.privetra.fui.bz.social.main.status;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import io.reactivex.subjects.PublishSubject;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.privetra.account.AccountManager;
import com.privetra.fui.R;
import com.privetra.fui.bz.social.entity.tag.TagHelper;
import com.privetra.fui.utils.prefs.AppPreferences;

public class OrderView extends HorizontalScrollView implements View.OnClickListener {
    @BindView(R.id.time)
    public TextView time;
    @BindView(R.id.hot)
    public TextView hot;
    @BindView(R.id.friend)
    public TextView friend;

    private final PublishSubject<Integer> orderChangePublisher = PublishSubject.create();
    private final int[] tagViewIds = new int[]{
            R.id.c_p_sky,
            R.id.c_p_plant,
            R.id.c_p_landscape,
            R.id.c_d_minimalist,
            R.id.c_d_icy_beauty,
            R.id.c_d_morandi,
            R.id.c_t_calligraphy,
            R.id.c_t_chinese_painting,
            R.id.c_t_painting,
            R.id.c_t_children,
            R.id.c_o_selfie,
            R.id.c_o_beauty,
            R.id.c_o_fashion,
            R.id.c_o_like,
            R.id.c_other,
    };

    public OrderView(Context context) {
        super(context);

        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_status_order, this, true);
        setHorizontalScrollBarEnabled(false);
        setBackgroundColor(context.getResources().getColor(R.color.black_2));
    }

    private void deselectAll(View... views) {
        for (View v : views) {
            v.setSelected(false);
        }
    }

    private void setClickListener(View... views) {
        for (View v : views) {
            v.setOnClickListener(this);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Binding happens here rather than in the constructor, so the time, hot and friend fields
        // stay null until the first attach.
        ButterKnife.bind(this);

        if (!AccountManager.getInstance().isLoggedIn()) {
            friend.setVisibility(GONE);
        }

        setClickListener(time, hot, friend);

        // Stored codes map 3 to friend, 2 to hot and 1 to time; any other value leaves all three
        // order buttons unselected.
        int statusOrder = AppPreferences.getStatusOrder(getContext());
        if (statusOrder == 3) {
            friend.setSelected(true);
        } else if (statusOrder == 2) {
            hot.setSelected(true);
        } else if (statusOrder == 1) {
            time.setSelected(true);
        }

        long category = AppPreferences.getStatusFetchCategory(getContext());

        for (int viewId : tagViewIds) {
            TextView tagView = findViewById(viewId);
            // The tag id is looked up from the view's displayed text, so changing a label string
            // changes which id the tag maps to.
            long tagId = TagHelper.findTagId(tagView.getText().toString());
            tagView.setOnClickListener(v -> onTagClicked(tagId, v));
            // A tag shows as selected when its id shares any bit with the stored mask; for a
            // category of 5 (binary 101), a tag id of 4 is selected and one of 2 is not.
            tagView.setSelected((category & tagId) != 0);
        }
    }

    private void onTagClicked(long tagId, View v) {
        v.setSelected(!v.isSelected());

        AppPreferences.updateStatusFetchCategory(getContext(), v.isSelected(), tagId);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    public void onClick(View v) {
        // Tapping the order already in effect does nothing, so no duplicate value is saved or
        // emitted.
        if (v.isSelected()) {
            return;
        }

        deselectAll(time, hot, friend);

        v.setSelected(!v.isSelected());

        int type = saveOrderType(v.getContext());
        orderChangePublisher.onNext(type);
    }

    public PublishSubject<Integer> getOrderChangePublisher() {
        return orderChangePublisher;
    }

    /**
     * Derives the code from whichever button is selected: hot gives 2, friend gives 3, otherwise
     * 1, so time is also the fallback when none is selected. A tap on hot stores and returns 2.
     */
    private int saveOrderType(Context context) {
        int orderType;

        if (hot.isSelected()) {
            orderType = 2;
        } else if (friend.isSelected()) {
            orderType = 3;
        } else {
            orderType = 1;
        }

        AppPreferences.setStatusOrder(context, orderType);
        return orderType;
    }
}
