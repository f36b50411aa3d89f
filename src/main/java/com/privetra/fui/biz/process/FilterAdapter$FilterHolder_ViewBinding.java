/*
 * Binds the three views of a filter row into the holder's fields by id, and clears them on unbind.
 * Each lookup is required, so a layout missing any of the ids fails when the row is created, not
 * later.
 */
package com.privetra.fui.biz.process;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.privetra.fui.R;

public class FilterAdapter$FilterHolder_ViewBinding implements Unbinder {
    private FilterAdapter.FilterHolder target;

    public FilterAdapter$FilterHolder_ViewBinding(FilterAdapter.FilterHolder filterHolder, View view) {
        this.target = filterHolder;
        filterHolder.reset = Utils.findRequiredViewAsType(view, R.id.reset, "field 'reset'", ImageButton.class);
        filterHolder.title = Utils.findRequiredViewAsType(view, R.id.title, "field 'title'", TextView.class);
        filterHolder.seek = Utils.findRequiredViewAsType(view, R.id.seek, "field 'seek'", StartPointSeekBar.class);
    }

    @Override // butterknife.Unbinder
    public void unbind() {
        FilterAdapter.FilterHolder filterHolder = this.target;
        if (filterHolder != null) {
            this.target = null;
            filterHolder.reset = null;
            filterHolder.title = null;
            filterHolder.seek = null;
            return;
        }
        // The first unbind nulls target, so a second call reaches this line and throws instead of
        // silently doing nothing.
        throw new IllegalStateException("Bindings already cleared.");
    }
}
