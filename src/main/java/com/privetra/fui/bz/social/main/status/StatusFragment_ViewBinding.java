/*
 * ButterKnife binder for StatusFragment: it assigns the list model, reply box and title bar from
 * the source view, each looked up by id and checked against its expected type.
 */
package com.privetra.fui.bz.social.main.status;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.privetra.fui.R;
import com.privetra.fui.bz.social.main.list.StatusModel;
import com.privetra.fui.bz.social.view.SocialTitleBar;
import com.privetra.fui.bz.social.view.reply.ReplyView;

public class StatusFragment_ViewBinding implements Unbinder {
  private StatusFragment target;

  public StatusFragment_ViewBinding(StatusFragment target, View source) {
    this.target = target;

    target.statusModel = Utils.findRequiredViewAsType(source, R.id.base_model, "field 'statusModel'", StatusModel.class);
    target.addCommentRoot = Utils.findRequiredViewAsType(source, R.id.llAddComment, "field 'addCommentRoot'", ReplyView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.appbar, "field 'title'", SocialTitleBar.class);
  }

  @Override
  public void unbind() {
    StatusFragment target = this.target;
    // Clearing target before the fields makes any later unbind throw instead of running twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.statusModel = null;
    target.addCommentRoot = null;
    target.title = null;
  }
}
