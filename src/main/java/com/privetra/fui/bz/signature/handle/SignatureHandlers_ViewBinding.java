/*
 * Copies the five views of the signature_handle layout into the fields of a SignatureHandlers,
 * matching them by view id, and clears those fields again on unbind.
 */
package com.privetra.fui.bz.signature.handle;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.privetra.fui.R;

public class SignatureHandlers_ViewBinding implements Unbinder {
  private SignatureHandlers target;

  public SignatureHandlers_ViewBinding(SignatureHandlers target, View source) {
    this.target = target;

    // Each lookup throws an exception naming the field if its id is missing. The typed lookups
    // also throw when the view found is not an ImageView.
    target.border = Utils.findRequiredView(source, R.id.border, "field 'border'");
    target.leftTop = Utils.findRequiredViewAsType(source, R.id.left_top, "field 'leftTop'", ImageView.class);
    target.leftBottom = Utils.findRequiredViewAsType(source, R.id.left_bottom, "field 'leftBottom'", ImageView.class);
    target.rightTop = Utils.findRequiredViewAsType(source, R.id.right_top, "field 'rightTop'", ImageView.class);
    target.rightBottom = Utils.findRequiredViewAsType(source, R.id.right_bottom, "field 'rightBottom'", ImageView.class);
  }

  @Override
  public void unbind() {
    SignatureHandlers target = this.target;
    // A second unbind throws, because the first one already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.border = null;
    target.leftTop = null;
    target.leftBottom = null;
    target.rightTop = null;
    target.rightBottom = null;
  }
}
