/*
 * A horizontally scrolling bar of six toggleable filter labels whose selection is packed into a
 * bitmask: name 1, describe 2, title 4, comment 8, week 16, month 32. Views are bound and click
 * listeners set on attach, where a default of 20 (4 | 16) selects title and week. Each click
 * toggles one label, deselects the labels it cannot combine with, and emits on
 * filterChangePublisher; getFinalResult reads the mask back for the search.
 */
package com.privetra.fui.bz.social.main.search;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import io.reactivex.subjects.PublishSubject;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.privetra.common.util.PersistUtil;
import com.privetra.fui.R;

public class SearchFilterView extends HorizontalScrollView implements View.OnClickListener {

    @BindView(value = R.id.name)
    public TextView name;

    @BindView(value = R.id.describe)
    public TextView describe;

    @BindView(value = R.id.title)
    public TextView title;
    @BindView(value = R.id.comment)
    public TextView comment;
    @BindView(value = R.id.week)
    public TextView week;


    @BindView(value = R.id.month)
    public TextView month;


    /**
     * Emits 0 on every click; subscribers learn only that something changed and read the state
     * through getFinalResult.
     */
    private final PublishSubject<Integer> filterChangePublisher = PublishSubject.create();

    public SearchFilterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }


    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_search_filter, this, true);
        setHorizontalScrollBarEnabled(false);
    }

    private void clearSelection(View... maybe) {
        for (View view : maybe) {
            view.setSelected(false);
        }
    }

    private void setClickListener(View... maybe) {
        for (View view : maybe) {
            view.setOnClickListener(this);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The TextView fields are assigned by this bind, so setFinalResult and getFinalResult need
        // the view to have been attached first.
        ButterKnife.bind(this);
        setClickListener(name, describe, title, comment, week, month);

        setFinalResult(20);
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * A click on an unselected label first clears its conflicting labels, then flips it; a click
     * on a selected one just deselects it. Name and describe may be on together but exclude title
     * and comment, title and comment exclude each other and both of the first two, and week
     * excludes month.
     */
    @Override
    public void onClick(View v) {
        if (v == name) {
            if (!name.isSelected()) {
                clearSelection(title, comment);
            }
            name.setSelected(!name.isSelected());
        } else if (v == describe) {
            if (!describe.isSelected()) {
                clearSelection(title, comment);
            }
            describe.setSelected(!describe.isSelected());
        } else if (v == title) {
            if (!title.isSelected()) {
                clearSelection(comment, name,describe);
            }
            title.setSelected(!title.isSelected());
        } else if (v == comment) {
            if (!comment.isSelected()) {
                clearSelection(title,name,describe);
            }
            comment.setSelected(!comment.isSelected());
        } else if (v == week) {
            if (!week.isSelected()) {
                clearSelection(month);
            }
            week.setSelected(!week.isSelected());
        } else if (v == month) {
            if (!month.isSelected()) {
                clearSelection(week);
            }
            month.setSelected(!month.isSelected());
        }

        // Published for every click, even one that leaves nothing selected.
        filterChangePublisher.onNext(0);
    }

    public PublishSubject<Integer> getFilterChangePublisher() {
        return filterChangePublisher;
    }

    /**
     * Only ever selects: bits absent from result leave a label's current state unchanged, e.g. 20
     * turns on title and week without clearing name.
     */
    public void setFinalResult(long result) {
        if (PersistUtil.hasFlag(result, 1L)) {
            name.setSelected(true);
        }

        if (PersistUtil.hasFlag(result, 2L)) {
            describe.setSelected(true);
        }

        if (PersistUtil.hasFlag(result, 4L)) {
            title.setSelected(true);
        }

        if (PersistUtil.hasFlag(result, 8L)) {
            comment.setSelected(true);
        }


        if (PersistUtil.hasFlag(result, 16L)) {
            week.setSelected(true);
        }


        if (PersistUtil.hasFlag(result, 32L)) {
            month.setSelected(true);
        }
    }


    /**
     * Inverse of setFinalResult: title and week selected gives 4 | 16 = 20; nothing selected gives
     * 0.
     */
    public long getFinalResult() {
        long result = name.isSelected() ? 1L : 0L;
        result = describe.isSelected() ? result | 2L : result;
        result = title.isSelected() ? result | 4L : result;
        result = comment.isSelected() ? result | 8L : result;

        result = week.isSelected() ? result | 0x10L : result;
        result = month.isSelected() ? result | 0x20L : result;

        return result;
    }
}
