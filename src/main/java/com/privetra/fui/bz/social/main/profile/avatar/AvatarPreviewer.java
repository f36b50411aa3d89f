/*
 * Shows an avatar enlarged, from a URL or file path, a drawable resource or a set of colour ids,
 * with an optional action button chosen by OptionType. Each public show method goes through a
 * dispatch method, which logs the Open event and then picks one of two routes. With an anchor view
 * on Lollipop or later, it starts PreviewAvatarActivity with a shared-element transition from the
 * anchor. Otherwise it builds an AlertDialog here. Both routes pass the content, the tag and the
 * option, and both use getOptionLabel and handleOption, which the activity also calls. A single
 * instance is reached through getInstance().
 */
package com.privetra.fui.bz.social.main.profile.avatar;

import android.app.Activity;
import android.app.ActivityOptions;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.privetra.common.util.ActivityUtils;
import com.privetra.common.util.DisplayUtil;
import com.privetra.common.util.ExifHelper;
import com.privetra.common.util.PersistUtil;
import com.privetra.common.util.toast.ToastUtils;
import com.privetra.common.image.ViewCapture;
import com.privetra.fui.FuiApplication;
import com.privetra.fui.R;
import com.privetra.fui.bz.bundle.main.ImageBundle;
import com.privetra.fui.crop.CropBuilder;
import com.privetra.fui.pay.PayHelper;
import com.privetra.fui.utils.image.ImageSaver;
import com.privetra.track.analytics.EventTracker;

import java.io.File;

public class AvatarPreviewer {

  /**
   * The instance is created by class initialisation of this holder, on the first getInstance()
   * call.
   */
  private static class InstanceHolder {
    private static final AvatarPreviewer INSTANCE = new AvatarPreviewer();
  }

  public static AvatarPreviewer getInstance() {
    return InstanceHolder.INSTANCE;
  }

  /**
   * url is the image shown, and ac travels as the tag. On save, handleOption writes it into the
   * saved file's EXIF through ExifHelper.setAvailable.
   */
  public void showWithTag(Activity activity, View anchor, String ac, String url) {
    dispatchPath(activity, anchor, url, ac, OptionType.SAVE);
  }

  public void show(Activity activity, View anchor, String path) {
    dispatchPath(activity, anchor, path, null, OptionType.CHANGE);
  }

  public void showPreview(Activity activity, View anchor, String path) {
    dispatchPath(activity, anchor, path, null, OptionType.NONE);
  }

  public void showWithResId(Activity activity, View anchor, int res) {
    dispatchResId(activity, anchor, res, null, OptionType.NONE);
  }

  public void showWithColors(Activity activity, View anchor, int[] colorIds) {
    dispatchColors(activity, anchor, colorIds, null, OptionType.NONE);
  }

  private void dispatchColors(Activity activity, View anchor, int[] colorIds, String path,
      @OptionType int option) {
    // Every dispatch logs the Open constant whatever the option is. The chosen option is logged
    // separately in handleOption when clicked.
    EventTracker.onEvent(activity, "avatar_option",
        PersistUtil.findConstantName(OptionType.Open, OptionType.class));
    // Scene transitions via ActivityOptions need Lollipop, and without an anchor there is no
    // shared element, so both cases fall back to the dialog.
    if (anchor == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
      showDialogWithColors(activity, colorIds, path, option);
    } else {
      startColorsPreview(activity, anchor, colorIds, path, option);
    }
  }

  private void dispatchResId(Activity activity, View anchor, int res, String path,
      @OptionType int option) {
    EventTracker.onEvent(activity, "avatar_option",
        PersistUtil.findConstantName(OptionType.Open, OptionType.class));
    if (anchor == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
      showDialogWithResId(activity, res, path, option);
    } else {
      startResIdPreview(activity, anchor, res, path, option);
    }
  }

  private void dispatchPath(Activity activity, View anchor, String url, String path,
      @OptionType int option) {
    EventTracker.onEvent(activity, "avatar_option",
        PersistUtil.findConstantName(OptionType.Open, OptionType.class));
    if (anchor == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
      showDialogWithPath(activity, url, path, option);
    } else {
      startPathPreview(activity, anchor, url, path, option);
    }
  }

  private void startColorsPreview(Activity activity, View anchor, int[] colorIds, String path,
      @OptionType int option) {
    Intent intent = new Intent(activity, PreviewAvatarActivity.class);
    // The int[] goes under the same "path_key" that paths and resource ids use.
    // PreviewAvatarActivity tells them apart by trying String, then int, then int[].
    intent.putExtra("path_key", colorIds);
    intent.putExtra("tag_key", path);
    intent.putExtra("type_key", option);
    // Request code 100 delivers the activity's result, such as the cropped image it passes back,
    // to the calling activity's onActivityResult.
    activity.startActivityForResult(intent, 100,
        ActivityOptions.makeSceneTransitionAnimation(activity, anchor,
            activity.getString(R.string.activity_dialog_transition)).toBundle());
  }

  private void startPathPreview(Activity activity, View anchor, String path, String tag,
      @OptionType int option) {
    Intent intent = new Intent(activity, PreviewAvatarActivity.class);
    intent.putExtra("path_key", path);
    intent.putExtra("tag_key", tag);
    intent.putExtra("type_key", option);
    activity.startActivityForResult(intent, 100,
        ActivityOptions.makeSceneTransitionAnimation(activity, anchor,
            activity.getString(R.string.activity_dialog_transition)).toBundle());
  }

  private void startResIdPreview(Activity activity, View anchor, int res, String path,
      @OptionType int option) {
    Intent intent = new Intent(activity, PreviewAvatarActivity.class);
    intent.putExtra("path_key", res);
    intent.putExtra("tag_key", path);
    intent.putExtra("type_key", option);
    activity.startActivityForResult(intent, 100,
        ActivityOptions.makeSceneTransitionAnimation(activity, anchor,
            activity.getString(R.string.activity_dialog_transition)).toBundle());
  }

  private void showDialogWithColors(Activity activity, int[] colorIds, String tag,
      @OptionType int type) {
    ImageView preview = createPreviewDialog(activity, tag, type);
    PayHelper.setBackgroundFromIds(preview, colorIds);
  }

  private void showDialogWithResId(Activity activity, int res, String tag,
      @OptionType int type) {
    ImageView preview = createPreviewDialog(activity, tag, type);
    PayHelper.loadPlainImageResource(preview, res);
  }

  private void showDialogWithPath(Activity activity, String url, String tag,
      @OptionType int type) {
    ImageView preview = createPreviewDialog(activity, tag, type);
    PayHelper.loadPlainImage(preview, toImageUri(url));
  }

  /**
   * Inflates the same social_preview_avatar layout that PreviewAvatarActivity uses, shows it as a
   * centred untitled dialog of avatar_preview_w by avatar_preview_h, and returns its ImageView for
   * the caller to fill. requestWindowFeature runs before show(), which is when the dialog installs
   * its content.
   */
  private ImageView createPreviewDialog(Activity activity, String tag,
      @OptionType int type) {
    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
    View child = LayoutInflater.from(activity).inflate(R.layout.social_preview_avatar, null);
    builder.setView(child);

    final ImageView avatar = (ImageView) child.findViewById(R.id.preview_a);

    final Dialog dialog = builder.create();
    final TextView option = (TextView) child.findViewById(R.id.avatar_option);
    // With NONE the button is hidden, but its label, which is "" for NONE, and its listener are
    // still set.
    if (type == OptionType.NONE) {
      option.setVisibility(View.GONE);
    }
    option.setText(getOptionLabel(type));
    // A click runs the option and then dismisses the dialog, whichever option ran.
    option.setOnClickListener(v -> onOptionClick(activity, type, avatar, tag, dialog, v));
    dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    dialog.show();

    int w = DisplayUtil.getDimen(R.dimen.avatar_preview_w);
    int h = DisplayUtil.getDimen(R.dimen.avatar_preview_h);
    dialog.getWindow()
        .setLayout(w, h);
    return avatar;
  }

  private static void onOptionClick(Activity activity, @OptionType int type,
      ImageView avatar, String tag, Dialog dialog, View v) {
    handleOption(activity, type, avatar, tag);
    dialog.dismiss();
  }

  public static String toImageUri(String path) {
    if (path == null) return null;
    if (path.startsWith("http")) { // url
      return path;
    } else { // file://
      return "file://" + path;
    }
  }

  /**
   * Only CHANGE and SAVE have labels. NONE, Open and any other value give "".
   */
  public static String getOptionLabel(@OptionType int type) {
    if (type == OptionType.CHANGE) {
      return FuiApplication.getInstance()
          .getString(R.string.avatar_change);
    } else if (type == OptionType.SAVE) {
      return FuiApplication.getInstance()
          .getString(R.string.avatar_save);
    }
    return "";
  }

  /**
   * Logs the clicked option's constant name. CHANGE hands off to CropBuilder.pickFrame. SAVE
   * captures what the ImageView currently draws, saves it, stores attraction in its EXIF, shows
   * the saved path and passes the file to ActivityUtils.scanFile. Any other value only logs.
   */
  public static void handleOption(Activity activity, @OptionType int type, ImageView avatar,
      String attraction) {
    EventTracker.onEvent(activity, "avatar_option",
        PersistUtil.findConstantName(type, OptionType.class));
    if (type == OptionType.CHANGE) {
      CropBuilder.pickFrame(activity);
    } else if (type == OptionType.SAVE) {
      ImageBundle bundle = ImageSaver.createOriginalImage(activity, ViewCapture.captureDrawingCache(avatar));
      // A null bundle means the image could not be saved, so only the failure toast is shown.
      if (bundle == null) {
        ToastUtils.showResId(R.string.saving_to_sdcard_fail);
        return;
      }

      File targetFile = bundle.getFile();
      ExifHelper.setAvailable(targetFile.getAbsolutePath(), attraction);
      ToastUtils.show(String.format(FuiApplication.getInstance()
          .getString(R.string.avatar_save_at), targetFile));
      ActivityUtils.scanFile((Context) activity, targetFile);
    }
  }
}
