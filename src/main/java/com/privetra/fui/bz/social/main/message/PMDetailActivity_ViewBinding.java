/*
 * Connects PMDetailActivity to its layout by looking up the message list and reply views by id and
 * storing them in the activity's package-visible fields. unbind() clears those fields and can run
 * only once per binding.
 */
package com.privetra.fui.bz.social.main.message;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.privetra.fui.R;
import com.privetra.fui.bz.social.main.list.PMDetailModel;
import com.privetra.fui.bz.social.view.reply.ReplyView;

public class PMDetailActivity_ViewBinding implements Unbinder {
    private PMDetailActivity target;

    public PMDetailActivity_ViewBinding(PMDetailActivity target, View source) {
        this.target = target;

        // findRequiredViewAsType throws if the view is missing from the layout or has another
        // type, so a layout change shows up at bind time rather than as a null field later.
        target.messageModel = Utils.findRequiredViewAsType(source, R.id.message, "field 'messageModel'", PMDetailModel.class);
        target.replyView = Utils.findRequiredViewAsType(source, R.id.reply, "field 'replyView'", ReplyView.class);
    }

    @Override
    public void unbind() {
        PMDetailActivity target = this.target;
        // A second unbind call fails here because target was set to null by the first.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.messageModel = null;
        target.replyView = null;
    }
}
