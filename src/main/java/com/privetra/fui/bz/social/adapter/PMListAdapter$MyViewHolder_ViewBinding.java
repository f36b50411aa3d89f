/*
 * Attaches a PMListAdapter.MyViewHolder to the views of one inflated message row and later
 * releases them. The constructor looks up five child views by id and stores them in the holder's
 * fields, and unbind nulls those same fields together with its own reference to the holder.
 */
package com.privetra.fui.bz.social.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.privetra.fui.R;

public class PMListAdapter$MyViewHolder_ViewBinding implements Unbinder {
    /**
     * Holds the holder between construction and unbind; null marks the binding as already cleared.
     */
    private PMListAdapter.MyViewHolder target;

    public PMListAdapter$MyViewHolder_ViewBinding(final PMListAdapter.MyViewHolder target,
                                                  final View source) {
        this.target = target;

        // Each lookup throws if the id is absent from the source view or the found view has
        // another type, and the error names the field, so a row layout missing any of these ids
        // cannot be bound.
        target.avatar = Utils.findRequiredViewAsType(source, R.id.avatar, "field 'avatar'",
                ImageView.class);
        target.time = Utils.findRequiredViewAsType(source, R.id.time, "field 'time'", TextView.class);
        target.content = Utils.findRequiredViewAsType(source, R.id.content, "field 'content'",
                TextView.class);
        target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", TextView.class);
        target.unRead = Utils.findRequiredViewAsType(source, R.id.n_unread_dot, "field 'unRead'",
                TextView.class);
    }

    @Override
    public void unbind() {
        final PMListAdapter.MyViewHolder target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }

        // Clearing the target before the fields makes a second unbind call fail at the check above
        // instead of silently repeating.
        this.target = null;

        target.avatar = null;
        target.time = null;
        target.content = null;
        target.name = null;
        target.unRead = null;
    }
}
