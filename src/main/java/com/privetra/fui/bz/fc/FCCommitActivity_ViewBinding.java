/*
 * Looks up FCCommitActivity's views in a root view, stores them in its fields and routes clicks on
 * copy, commit, paste and reset to the matching activity methods. The four clickable views are
 * also kept here so that unbind can detach their listeners; unbind clears everything and may run
 * only once.
 */
package com.privetra.fui.bz.fc;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.privetra.fui.R;
import com.privetra.fui.bz.setting.widget.MultiLineNoteEditText;

public class FCCommitActivity_ViewBinding implements Unbinder {
  private FCCommitActivity target;

  private View copyView;

  private View commitView;

  private View pasteView;

  private View resetView;

  /**
   * Every lookup is required and throws if the id is missing from source or, for input and count,
   * has the wrong type; the quoted text names the field in that error.
   */
  public FCCommitActivity_ViewBinding(final FCCommitActivity target, View source) {
    this.target = target;

    View view;
    target.input = Utils.findRequiredViewAsType(source, R.id.input, "field 'input'", MultiLineNoteEditText.class);
    target.count = Utils.findRequiredViewAsType(source, R.id.count, "field 'count'", TextView.class);
    view = Utils.findRequiredView(source, R.id.copy, "field 'copy' and method 'copy'");
    target.copy = view;
    copyView = view;
    // The debouncing listener filters rapid repeat clicks before calling the activity.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.copy(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.commit, "field 'commit' and method 'commit'");
    target.commit = view;
    commitView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.commit(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.paste, "field 'paste' and method 'paste'");
    target.paste = view;
    pasteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.paste(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.reset, "field 'reset' and method 'reset'");
    target.reset = view;
    resetView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.reset(clicked);
      }
    });
  }

  @Override
  public void unbind() {
    FCCommitActivity target = this.target;
    // Clearing target first makes any second unbind throw instead of running twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.input = null;
    target.count = null;
    target.copy = null;
    target.commit = null;
    target.paste = null;
    target.reset = null;

    // Removing the listeners drops their hold on the activity, which each anonymous listener
    // captures as target.
    copyView.setOnClickListener(null);
    copyView = null;
    commitView.setOnClickListener(null);
    commitView = null;
    pasteView.setOnClickListener(null);
    pasteView = null;
    resetView.setOnClickListener(null);
    resetView = null;
  }
}
