/*
 * Full-screen form of the avatar preview that AvatarPreviewer starts with a shared-element
 * transition. It fills the image from "path_key" and shows the action button for "type_key". It
 * forwards the option click to AvatarPreviewer.handleOption and relays the pick-then-crop result
 * back to its caller. Every exit, by back key or by tapping outside the image, goes through
 * finishWithTransition.
 */
package com.privetra.fui.bz.social.main.profile.avatar;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.privetra.activity.DefaultAnimActivity;
import com.privetra.common.graphics.ScaledSizes;
import com.privetra.common.util.DisplayUtil;
import com.privetra.common.widget.dialog.DialogTransitions;
import com.privetra.fui.R;
import com.privetra.fui.crop.CropBuilder;
import com.privetra.fui.pay.PayHelper;

public class PreviewAvatarActivity extends DefaultAnimActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.social_preview_avatar);
    // The container starts in white_3, matching the colour that finishWithTransition restores
    // before leaving.
    DialogTransitions.createSharedTransitions(this, (ViewGroup) findViewById(R.id.dialog_container),
        0, R.color.white_3, DisplayUtil.dpToPx(20));

    Intent intent = getIntent();
    String url = intent.getStringExtra("path_key");

    final ImageView avatar = (ImageView) findViewById(R.id.preview_a);
    // The string lookup comes first because a Bundle returns null for a String read of an int or
    // int[] extra, so only a real path or URL gets here.
    if (!TextUtils.isEmpty(url)) {
      PayHelper.loadPlainImage(avatar, AvatarPreviewer.toImageUri(url));
    } else if (intent.hasExtra("path_key")) {
      // getIntExtra returns the default 0 when the extra is an int[], so 0 falls through to the
      // colour-array branch. A resource id of 0 therefore never counts as a resource.
      int res = intent.getIntExtra("path_key", 0);
      if (res != 0) {
        PayHelper.loadPlainImageResource(avatar, res);
      } else {
        int[] colorIds = intent.getIntArrayExtra("path_key");
        PayHelper.setBackgroundFromIds(avatar, colorIds);
      }
    }

    final TextView option = (TextView) findViewById(R.id.avatar_option);
    // A missing "type_key" counts as NONE, which hides the button.
    final int type = intent.getIntExtra("type_key", OptionType.NONE);
    if (type == OptionType.NONE) {
      option.setVisibility(View.GONE);
    }
    option.setText(AvatarPreviewer.getOptionLabel(type));
    option.setOnClickListener(v -> onOptionClicked(type, avatar, intent, v));
    // After a short delay the container background switches to main_bg. finishWithTransition()
    // puts white_3 back before the exit transition.
    postDelayed(() -> {
      applyMainBackground();
    }, ScaledSizes.scaled300Fifth());

    // Taps on the container's parent close the preview. setOnClickListener, even with null, makes
    // the image clickable, so taps on the image are consumed and do not close it.
    View container = (View) findViewById(R.id.dialog_container).getParent();
    container.setOnClickListener(v -> onContainerClicked(v));
    avatar.setOnClickListener(null);
  }

  private void onOptionClicked(@OptionType int type, ImageView view, Intent intent, View v) {
    AvatarPreviewer.handleOption(this, type, view, intent.getStringExtra("tag_key"));
  }

  private void applyMainBackground() {
    findViewById(R.id.dialog_container).setBackgroundColor(
        getResources().getColor(R.color.main_bg));
  }

  private void onContainerClicked(View v) {
    finishWithTransition();
  }

  /**
   * 5000 carries the picked image, which is sent on to cropping under 5310. 5310 carries the crop
   * result, which is passed unchanged to this activity's caller before finishing. Cancelled
   * results and other codes are ignored.
   */
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    if (resultCode == RESULT_OK) {
      if (requestCode == 5000 && data.getData() != null) {
        CropBuilder.startCropSaving(this, data.getData(), 5310);
      } else if (requestCode == 5310) {
        setResult(RESULT_OK, data);
        finish();
      }
    }
  }

  @Override
  public void onBackPressed() {
    // The base class's handleBack runs, but super.onBackPressed() is not called, so leaving always
    // goes through the transition below.
    super.handleBack(true);
    finishWithTransition();
  }

  /**
   * Hides the image and button and restores white_3 over the main_bg applied after opening, so the
   * reverse shared-element transition runs from the same look it entered with.
   */
  private void finishWithTransition() {
    findViewById(R.id.preview_a).setAlpha(0f);
    findViewById(R.id.avatar_option).setAlpha(0f);
    findViewById(R.id.dialog_container).setBackgroundColor(
        getResources().getColor(R.color.white_3));
    finishAfterTransition();
  }
}
