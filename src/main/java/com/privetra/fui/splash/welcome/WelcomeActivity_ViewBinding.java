/*
 * Fills WelcomeActivity's notice panel from the given view tree. unbind clears the field, and this
 * binding can be unbound only once.
 */
package com.privetra.fui.splash.welcome;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.privetra.fui.R;
import com.privetra.fui.bz.welcome.message.NoticePanel;

public class WelcomeActivity_ViewBinding implements Unbinder {
  private WelcomeActivity target;

  public WelcomeActivity_ViewBinding(WelcomeActivity target, View source) {
    this.target = target;

    // Throws if the view tree has no notice view of the NoticePanel type.
    target.mNoticePanel = Utils.findRequiredViewAsType(source, R.id.notice, "field 'mNoticePanel'", NoticePanel.class);
  }

  @Override
  public void unbind() {
    WelcomeActivity target = this.target;
    // A second unbind finds the target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mNoticePanel = null;
  }
}
