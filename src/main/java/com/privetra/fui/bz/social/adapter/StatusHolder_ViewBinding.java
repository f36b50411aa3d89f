/*
 * Connects a StatusHolder to the views of one inflated status row and later releases them. The
 * constructor finds twenty-two child views by id and assigns them to the holder's public fields.
 * unbind nulls those same twenty-two fields and its own reference to the holder.
 */
package com.privetra.fui.bz.social.adapter;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.privetra.audio.ui.AudioBubble;
import com.privetra.common.widget.favor.FlutteringLayout;
import com.privetra.fui.R;
import com.privetra.common.widget.TouchImageView;
import com.privetra.fui.bz.social.view.CountTextSwitcher;

public class StatusHolder_ViewBinding implements Unbinder {
    /**
     * Non-null from construction until unbind; null marks the bindings as already cleared.
     */
    private StatusHolder target;

    public StatusHolder_ViewBinding(final StatusHolder target, final View source) {
        this.target = target;

        // Each lookup throws if the id is missing from the source view or the found view has
        // another type, with a message naming the field. A row layout therefore has to contain
        // every one of these ids.
        target.mainImage = Utils.findRequiredViewAsType(source, R.id.main_image, "field 'mainImage'", TouchImageView.class);
        // The id btnComments feeds the field addComment; the error message uses the field name,
        // not the id.
        target.addComment = Utils.findRequiredViewAsType(source, R.id.btnComments, "field 'addComment'", ImageButton.class);
        target.btnLike = Utils.findRequiredViewAsType(source, R.id.btnLike, "field 'btnLike'", ImageButton.class);
        target.btnRate = Utils.findRequiredViewAsType(source, R.id.btnRate, "field 'btnRate'", ImageButton.class);
        target.btnDelete = Utils.findRequiredViewAsType(source, R.id.btnDelete, "field 'btnDelete'", ImageButton.class);
        target.btnTemplate = Utils.findRequiredViewAsType(source, R.id.btnTemplate, "field 'btnTemplate'", ImageButton.class);
        target.btnApply = Utils.findRequiredViewAsType(source, R.id.btnApply, "field 'btnApply'", ImageButton.class);
        target.flutter = Utils.findRequiredViewAsType(source, R.id.flutter, "field 'flutter'", FlutteringLayout.class);
        target.btnShare = Utils.findRequiredViewAsType(source, R.id.btnShare, "field 'btnShare'", ImageButton.class);
        target.btnRelation = Utils.findRequiredViewAsType(source, R.id.btnRelation, "field 'btnRelation'", ImageButton.class);
        target.likeCount = Utils.findRequiredViewAsType(source, R.id.likeCount, "field 'likeCount'", CountTextSwitcher.class);
        target.commentCount = Utils.findRequiredViewAsType(source, R.id.commentCount, "field 'commentCount'",
                CountTextSwitcher.class);
        target.avatar = Utils.findRequiredViewAsType(source, R.id.avatar, "field 'avatar'", ImageView.class);
        target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", TextView.class);
        target.vipTag = Utils.findRequiredViewAsType(source, R.id.vip_tag, "field 'vipTag'", ShimmerFrameLayout.class);
        target.vipTagInner = Utils.findRequiredViewAsType(source, R.id.vip_tag_inner, "field 'vipTagInner'", ImageView.class);
        target.time = Utils.findRequiredViewAsType(source, R.id.time, "field 'time'", TextView.class);
        target.comment1 = Utils.findRequiredViewAsType(source, R.id.comment_1, "field 'comment1'", TextView.class);
        target.comment2 = Utils.findRequiredViewAsType(source, R.id.comment_2, "field 'comment2'", TextView.class);
        target.title = Utils.findRequiredViewAsType(source, R.id.s_title, "field 'title'", TextView.class);
        target.audioBubble = Utils.findRequiredViewAsType(source, R.id.s_audio, "field 'audioBubble'", AudioBubble.class);
        // The divider is typed as a plain View, so it is looked up without a type check.
        target.divider = Utils.findRequiredView(source, R.id.s_divider, "field 'divider'");
    }

    @Override
    public void unbind() {
        // Copied into a local variable so the fields can still be cleared after the member
        // reference is nulled.
        final StatusHolder target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }

        // Clearing the target first makes a second unbind call fail at the check above.
        this.target = null;

        // After this, any StatusHolder method that touches these views would hit null, so the
        // holder must not be bound again once unbound.
        target.mainImage = null;
        target.addComment = null;
        target.btnLike = null;
        target.btnRate = null;
        target.btnDelete = null;
        target.btnTemplate = null;
        target.btnApply = null;
        target.flutter = null;
        target.btnShare = null;
        target.btnRelation = null;
        target.likeCount = null;
        target.commentCount = null;
        target.avatar = null;
        target.name = null;
        target.vipTag = null;
        target.vipTagInner = null;
        target.time = null;
        target.comment1 = null;
        target.comment2 = null;
        target.title = null;
        target.audioBubble = null;
        target.divider = null;
    }
}
