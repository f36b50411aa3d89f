/*
 * Assigns SearchFilterView's six label fields from a root view and clears them again on unbind.
 * The constructor looks up each id with ButterKnife's required lookup, which throws if a view is
 * missing or of the wrong type. unbind nulls both its own target and the fields.
 */
package com.privetra.fui.bz.social.main.search;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.privetra.fui.R;

public class SearchFilterView_ViewBinding implements Unbinder {
    private SearchFilterView target;

    /**
     * Lookups run in field order, so the first missing id stops the rest.
     */
    public SearchFilterView_ViewBinding(SearchFilterView target, View source) {
        this.target = target;

        target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", TextView.class);
        target.describe = Utils.findRequiredViewAsType(source, R.id.describe, "field 'describe'", TextView.class);
        target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
        target.comment = Utils.findRequiredViewAsType(source, R.id.comment, "field 'comment'", TextView.class);
        target.week = Utils.findRequiredViewAsType(source, R.id.week, "field 'week'", TextView.class);
        target.month = Utils.findRequiredViewAsType(source, R.id.month, "field 'month'", TextView.class);
    }

    @Override
    public void unbind() {
        SearchFilterView target = this.target;
        // A second unbind fails, because the first one cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.name = null;
        target.describe = null;
        target.title = null;
        target.comment = null;
        target.week = null;
        target.month = null;
    }
}
