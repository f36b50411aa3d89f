/*
 * Assigns seven PayActivity view fields by id from the source view and clears them in unbind. Each
 * lookup checks that the view exists and has the expected class.
 */
package com.privetra.fui.pay;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.privetra.common.widget.waitingdot.DotsTextView;
import com.privetra.fui.R;

public class PayActivity_ViewBinding implements Unbinder {
  private PayActivity target;

  public PayActivity_ViewBinding(PayActivity target, View source) {
    this.target = target;

    target.vipPrivilege = Utils.findRequiredViewAsType(source, R.id.vip_privilege, "field 'vipPrivilege'", TextView.class);
    target.goldContent = Utils.findRequiredViewAsType(source, R.id.gold_content, "field 'goldContent'", GoldContentView.class);
    target.goldTitleInner = Utils.findRequiredViewAsType(source, R.id.gold_title_inner, "field 'goldTitleInner'", TextView.class);
    target.diamondTitleInner = Utils.findRequiredViewAsType(source, R.id.diamond_title_inner, "field 'diamondTitleInner'", TextView.class);
    // diamondContent is bound from R.id.pay_content, not an id named after the field.
    target.diamondContent = Utils.findRequiredViewAsType(source, R.id.pay_content, "field 'diamondContent'", DiamondContentView.class);
    target.pointExchange = Utils.findRequiredViewAsType(source, R.id.point_exchange, "field 'pointExchange'", TextView.class);
    target.contactMe = Utils.findRequiredViewAsType(source, R.id.contact_me, "field 'contactMe'", DotsTextView.class);
  }

  /**
   * Clears the target first so that a second unbind throws instead of running again.
   */
  @Override
  public void unbind() {
    PayActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.vipPrivilege = null;
    target.goldContent = null;
    target.goldTitleInner = null;
    target.diamondTitleInner = null;
    target.diamondContent = null;
    target.pointExchange = null;
    target.contactMe = null;
  }
}
