/*
 * Reuses the image picker to choose photos for a slideshow. start asks for storage permission and
 * opens the picker only once the permission filter lets a result through. onCreate sets the pick
 * type and a 56-image cap. The more action turns the picked images into uris, hands them to
 * VideoTemplateActivity and closes the picker.
 */
package com.privetra.video;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.privetra.common.util.CollectionUtils;
import com.privetra.common.util.ui.ToastUtils;
import com.privetra.track.analytics.EventTracker;
import com.privetra.fui.R;
import com.privetra.fui.pickers.imagepicker.ImagesPickerActivity;
import com.privetra.fui.bz.pickers.imagepicker.model.ImagePickerConfig;
import com.privetra.fui.utils.PermissionUtils;
import com.privetra.rxpermission.PermissionHelper;
import com.privetra.track.ButtonType;

import java.util.ArrayList;

public class VideoPickActivity extends ImagesPickerActivity {
  public static void start(AppCompatActivity activity) {
    PermissionHelper.requestStorage(activity)
        .compose(PermissionUtils.permissionFilter(activity))
        .subscribe(aBoolean -> startAfterPermission(activity, aBoolean), VideoPickActivity::logPermissionError);
  }

  private static void logPermissionError(Throwable e) {
    PermissionHelper.handleError(e);
  }

  private static void startAfterPermission(AppCompatActivity activity,
                                           Boolean aBoolean) {
    activity.startActivity(new Intent(activity, VideoPickActivity.class));
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // Written before super.onCreate so the extra is already on the intent when the base class's
    // onCreate runs.
    getIntent().putExtra("pick_type_key", 15);
    super.onCreate(savedInstanceState);
    // Same count that VideoTemplateActivity pads each template's uri list up to.
    recyclerView.setMaxSelectCount(56);
    EventTracker.track(this, ButtonType.CPick);
  }

  @Override
  protected boolean isPositive(int selectedCount) {
    // At least two images must be picked for the selection to count as positive.
    return selectedCount > 1;
  }

  @Override
  protected boolean onHomeAction(View view) {
    // When clearSelection returns true, the picker stays open; otherwise it finishes.
    if (clearSelection()) return false;
    finish();
    return false;
  }

  @Override
  protected boolean onMoreAction(View view) {
    ArrayList<ImagePickerConfig> selected = adapter.getSelectedImages();
    ArrayList<Uri> uris = new ArrayList<>();
    for (ImagePickerConfig config : selected) {
      if (config == null) continue;
      // Each picked image's title is parsed as its uri.
      uris.add(Uri.parse(config.title));
    }
    // If no uri was collected, a hint is shown and the picker is not closed.
    if (CollectionUtils.isEmpty(uris)) {
      ToastUtils.showToast(R.string.no_data_hint);
      return true;
    }
    VideoTemplateActivity.start(this, uris);
    finish();
    return false;
  }
}
