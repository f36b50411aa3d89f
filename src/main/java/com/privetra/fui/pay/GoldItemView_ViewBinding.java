/*
 * Assigns the five view fields of a GoldItemView by id from the source view and clears them again
 * in unbind. Each lookup through the ButterKnife Utils fails if the id is absent, and the typed
 * ones also check the view class.
 */
package com.privetra.fui.pay;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.privetra.common.widget.waitingdot.StrikeTextView;
import com.privetra.fui.R;
import com.privetra.w.other.TriangleLabelView;

public class GoldItemView_ViewBinding implements Unbinder {
  private GoldItemView target;

  public GoldItemView_ViewBinding(GoldItemView target, View source) {
    this.target = target;

    target.root = Utils.findRequiredView(source, R.id.root, "field 'root'");
    target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", TextView.class);
    target.strike = Utils.findRequiredViewAsType(source, R.id.strike, "field 'strike'", StrikeTextView.class);
    target.tag = Utils.findRequiredView(source, R.id.tag, "field 'tag'");
    target.type = Utils.findRequiredViewAsType(source, R.id.type, "field 'type'", TriangleLabelView.class);
  }

  /**
   * Clears the target first so that a second unbind throws instead of running again.
   */
  @Override
  public void unbind() {
    GoldItemView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.root = null;
    target.name = null;
    target.strike = null;
    target.tag = null;
    target.type = null;
  }
}
