/*
 * Looks up the comment row's avatar, cover, time, content, name and unread-dot views in the source
 * view and stores them on the holder, then nulls them again on unbind. Each lookup throws if its
 * id is absent from the layout, so a layout change that drops any of these ids fails when the
 * holder is created.
 */
package com.privetra.fui.bz.social.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.privetra.fui.R;

public class MessageAdapter$CommentViewHolder_ViewBinding implements Unbinder {
    private MessageAdapter.CommentViewHolder target;

    public MessageAdapter$CommentViewHolder_ViewBinding(MessageAdapter.CommentViewHolder target,
            View source) {
        this.target = target;

        target.avatar = Utils.findRequiredViewAsType(source, R.id.avatar, "field 'avatar'", ImageView.class);
        target.cover = Utils.findRequiredViewAsType(source, R.id.cover, "field 'cover'", ImageView.class);
        target.time = Utils.findRequiredViewAsType(source, R.id.time, "field 'time'", TextView.class);
        target.content = Utils.findRequiredViewAsType(source, R.id.content, "field 'content'", TextView.class);
        target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", TextView.class);
        // The unread dot is stored as a plain View, so it has no type cast.
        target.dot = Utils.findRequiredView(source, R.id.unread_dot, "field 'dot'");
    }

    @Override
    public void unbind() {
        MessageAdapter.CommentViewHolder target = this.target;
        // Unbinding is one-shot: a second call throws.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // The holder reference is dropped first, so this binding stops pointing at the holder.
        this.target = null;

        target.avatar = null;
        target.cover = null;
        target.time = null;
        target.content = null;
        target.name = null;
        target.dot = null;
    }
}
