package com.privetra.fui.bz.social.main.message;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.privetra.fui.R;
import com.privetra.fui.bz.social.main.list.MessageModel;
import com.privetra.fui.bz.social.view.reply.ReplyView;

public class MessageListActivity_ViewBinding implements Unbinder {
  private MessageListActivity target;

  public MessageListActivity_ViewBinding(MessageListActivity target, View source) {
    this.target = target;

    // Both views are required. A missing id or a wrong view type throws while binding, and
    // rvComments must be a MessageModel.
    target.messageModel = Utils.findRequiredViewAsType(source, R.id.rvComments, "field 'messageModel'", MessageModel.class);
    target.addCommentRoot = Utils.findRequiredViewAsType(source, R.id.llAddComment, "field 'addCommentRoot'", ReplyView.class);
  }

  @Override
  public void unbind() {
    MessageListActivity target = this.target;
    // unbind may run only once. A second call throws, because target is cleared before both fields
    // are nulled.
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    target.messageModel = null;
    target.addCommentRoot = null;
  }
}
