package com.privetra.fui.bz.social.main.message;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.privetra.activity.ExtraToolbarActivity;
import com.privetra.fui.R;

/**
 * Screen holding a single MessageFragment as its whole content, with the toolbar's more action
 * hidden.
 */
public class MessageActivity extends ExtraToolbarActivity {
  public static void start(Activity activity) {
    activity.startActivity(new Intent(activity, MessageActivity.class));
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setTitleText(getString(R.string.message_title));

    // The fragment is built with this activity as its context.
    MessageFragment v = new MessageFragment(this);
    setContentView(v);
  }

  @Override
  protected boolean isMoreHidden() {
    return true;
  }

  @Override
  protected boolean onHomeAction(View view) {
    finish();
    return false;
  }

  @Override
  protected boolean onMoreAction(View view) {
    return false;
  }
}
