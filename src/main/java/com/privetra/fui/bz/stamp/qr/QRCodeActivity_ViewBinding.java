/*
 * Connects QRCodeActivity to its layout for Butter Knife. The constructor looks up each required
 * view by id, assigns it to the activity's fields and attaches debounced click listeners that call
 * root, clean and paste. unbind reverses this by clearing the fields and listeners so the
 * activity's views are no longer referenced. It can run only once per binding.
 */
package com.privetra.fui.bz.stamp.qr;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.privetra.fui.R;
import com.privetra.fui.editor.main.bottom.dot.DotWrapper;

public class QRCodeActivity_ViewBinding implements Unbinder {
  private QRCodeActivity target;

  private View viewRoot;

  private View viewClean;

  private View viewPaste;

  /**
   * Each lookup is "required", so a missing id or wrong view type in the layout fails here, and
   * the description string names the field or method involved.
   */
  public QRCodeActivity_ViewBinding(final QRCodeActivity target, View source) {
    this.target = target;

    View view;
    target.input = Utils.findRequiredViewAsType(source, R.id.input, "field 'input'", EditText.class);
    target.image = Utils.findRequiredViewAsType(source, R.id.image, "field 'image'", ImageView.class);
    target.dotWrapper = Utils.findRequiredViewAsType(source, R.id.dot_wrapper, "field 'dotWrapper'", DotWrapper.class);
    target.centerAction = Utils.findRequiredView(source, R.id.qrcode_center, "field 'centerAction'");
    target.bgAction = Utils.findRequiredView(source, R.id.qrcode_bg, "field 'bgAction'");
    view = Utils.findRequiredView(source, R.id.root, "method 'root'");
    viewRoot = view;
    // DebouncingOnClickListener filters rapid repeat taps before forwarding the click to the
    // activity method.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.root(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.clean, "method 'clean'");
    viewClean = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.clean(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.paste, "method 'paste'");
    viewPaste = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.paste(clicked);
      }
    });
  }

  @Override
  public void unbind() {
    QRCodeActivity target = this.target;
    // A second unbind call throws, because target is nulled on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.input = null;
    target.image = null;
    target.dotWrapper = null;
    target.centerAction = null;
    target.bgAction = null;

    // Listeners are detached before the view references are dropped, so later clicks no longer
    // reach the activity.
    viewRoot.setOnClickListener(null);
    viewRoot = null;
    viewClean.setOnClickListener(null);
    viewClean = null;
    viewPaste.setOnClickListener(null);
    viewPaste = null;
  }
}
