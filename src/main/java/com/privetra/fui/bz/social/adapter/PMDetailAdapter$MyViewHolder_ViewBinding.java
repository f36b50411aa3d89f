/*
 * Fills the private-message row holder with its left and right avatars, left and right text and
 * bubble containers, time label and unread dot, all found by id in the row view, and clears them
 * on unbind. Any missing id throws while the holder is built. Unbinding a second time throws,
 * because the target is nulled on the first call.
 */
package com.privetra.fui.bz.social.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.privetra.fui.R;

public class PMDetailAdapter$MyViewHolder_ViewBinding implements Unbinder {
    private PMDetailAdapter.MyViewHolder target;

    public PMDetailAdapter$MyViewHolder_ViewBinding(PMDetailAdapter.MyViewHolder target, View source) {
        this.target = target;

        target.avatarL = Utils.findRequiredViewAsType(source, R.id.avatar_l, "field 'avatarL'", ImageView.class);
        target.avatarR = Utils.findRequiredViewAsType(source, R.id.avatar_r, "field 'avatarR'", ImageView.class);
        target.contentL = Utils.findRequiredViewAsType(source, R.id.content_l, "field 'contentL'", TextView.class);
        target.contentR = Utils.findRequiredViewAsType(source, R.id.content_r, "field 'contentR'", TextView.class);
        // The bubble containers and the unread dot are kept as plain Views because only their
        // visibility is toggled.
        target.pmR = Utils.findRequiredView(source, R.id.pm_r, "field 'pmR'");
        target.pmL = Utils.findRequiredView(source, R.id.pm_l, "field 'pmL'");
        target.time = Utils.findRequiredViewAsType(source, R.id.time, "field 'time'", TextView.class);
        target.unread = Utils.findRequiredView(source, R.id.unread_dot, "field 'unread'");
    }

    @Override
    public void unbind() {
        PMDetailAdapter.MyViewHolder target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.avatarL = null;
        target.avatarR = null;
        target.contentL = null;
        target.contentR = null;
        target.pmR = null;
        target.pmL = null;
        target.time = null;
        target.unread = null;
    }
}
