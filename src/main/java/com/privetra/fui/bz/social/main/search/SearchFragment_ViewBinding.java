/*
 * Wires SearchFragment's search view, both result lists and the filter bar from a root view, and
 * clears them on unbind. Each required lookup throws if its id is missing or has another type. A
 * layout without any of these four views therefore fails at binding time, not later.
 */
package com.privetra.fui.bz.social.main.search;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.privetra.fui.R;
import com.privetra.fui.bz.social.main.flow.FlowModel;
import com.privetra.fui.bz.social.main.list.UserModel;
import com.privetra.fui.bz.social.view.SearchView;

public class SearchFragment_ViewBinding implements Unbinder {
    private SearchFragment target;

    /**
     * The source must contain the ids search, flow_result, list_result and range; lookups stop at
     * the first failure.
     */
    public SearchFragment_ViewBinding(SearchFragment target, View source) {
        this.target = target;

        target.searchView = Utils.findRequiredViewAsType(source, R.id.search, "field 'searchView'", SearchView.class);
        target.flowModel = Utils.findRequiredViewAsType(source, R.id.flow_result, "field 'flowModel'", FlowModel.class);
        target.userModel = Utils.findRequiredViewAsType(source, R.id.list_result, "field 'userModel'", UserModel.class);
        target.searchFilterView = Utils.findRequiredViewAsType(source, R.id.range, "field 'searchFilterView'", SearchFilterView.class);
    }

    /**
     * Single use: a second call throws. The nulled fields are why SearchFragment null-checks them
     * in onDetachedFromWindow, search and focusSearchInput.
     */
    @Override
    public void unbind() {
        SearchFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.searchView = null;
        target.flowModel = null;
        target.userModel = null;
        target.searchFilterView = null;
    }
}
