package com.privetra.fui.bz.social.main.message;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.privetra.fui.R;
import com.privetra.fui.bz.social.main.list.MessageModel;

public class MessageFragment_ViewBinding implements Unbinder {
  private MessageFragment target;

  public MessageFragment_ViewBinding(MessageFragment target, View source) {
    this.target = target;

    // Binding throws if R.id.base_model is missing or is not a MessageModel.
    target.messageModel = Utils.findRequiredViewAsType(source, R.id.base_model, "field 'messageModel'", MessageModel.class);
  }

  @Override
  public void unbind() {
    MessageFragment target = this.target;
    // unbind may run only once. A second call throws, because target is cleared before the field
    // is nulled.
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    target.messageModel = null;
  }
}
