/*
 * Shows a dialog with a 0 to 100 seek bar that previews blur radius changes through a callback and
 * commits the final value when the dialog is dismissed. showBlurDialog positions and shows the
 * dialog. applyStoredProgress runs through the application's background runner to restore the
 * value saved for an id pair, wire the controls and install the dismiss listener. The last
 * committed value for each id pair lives in a static map that every dialog shares until clearCache
 * empties it.
 */
package com.privetra.fui.utils.blur;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;

import com.privetra.common.util.DisplayUtil;
import com.privetra.fui.FuiApplication;
import com.privetra.fui.R;
import com.privetra.track.Logger;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class BlurDialog extends AlertDialog {

  /**
   * Keyed by the two ids joined with an underscore, so 3 and 7 give "3_7". Holds the value the
   * seek bar showed when a dialog with that key was dismissed.
   */
  private static final Map<String, Integer> progressCache = new HashMap<>();

  public BlurDialog(Context context, int themeResId) {
    super(context, themeResId);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.dialog_bg_blur);
  }

  // 清除缓存
  public static void clearCache() {
    progressCache.clear();
  }

  public interface BlurCallback {
    void onBlurCommitted(int blurRadius);

    void onBlurPreview(int blurRadius);
  }

  public static void showBlurDialog(Activity activity, int viewId, int componentId, BlurCallback callback) {
    BlurDialog dialog = new BlurDialog(activity, R.style.dialog);
    Window window = dialog.getWindow();
    WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
    lp.x = 0;
    // The new layout params keep x at 0 and set y to half the screen height minus 200 dp converted
    // to pixels.
    lp.y = DisplayUtil.screenHeight / 2 - DisplayUtil.dpToPx(200);
    window.setAttributes(lp);

    FuiApplication.getInstance().runInBackground(() -> {
      applyStoredProgress(componentId, viewId, dialog, callback);
    });
    dialog.setCanceledOnTouchOutside(true);
    dialog.show();
  }

  private static void applyStoredProgress(int viewId, int componentId, BlurDialog dialog, BlurDialog.BlurCallback callback) {
    String key = viewId + "_" + componentId;
    Integer cachedProgress = progressCache.get(key);
    // A key with no entry starts the bar at 0.
    SeekBar seekBar = dialog.setupBlurSeekBar(cachedProgress == null ? 0 : cachedProgress, callback);
    // Committing and caching wait for dismissal, so every way of closing the dialog saves the
    // current value, a touch outside included.
    dialog.setOnDismissListener(dialogInterface -> {
      saveProgress(callback, seekBar, key, dialogInterface);
    });
  }

  private static void saveProgress(BlurDialog.BlurCallback callback, SeekBar seekBar, String key, DialogInterface dialogInterface) {
    // 获取最终应用到的模糊半径
    int finalBlurRadius = seekBar.getProgress();
    callback.onBlurCommitted(finalBlurRadius);
    // 保存当前选择
    progressCache.put(key, seekBar.getProgress());
  }

  private SeekBar setupBlurSeekBar(int cachedProgress, BlurCallback callback) {
    // Holds the position where the user last released the thumb and starts at 0. A tap on the
    // title restores it.
    AtomicInteger saveProgress = new AtomicInteger(0);
    // Clamps to the bar's range: 150 becomes 100 and -5 becomes 0.
    if (cachedProgress < 0) {
      cachedProgress = 0;
    } else if (cachedProgress > 100) {
      cachedProgress = 100;
    }
    SeekBar blurRadius = findViewById(R.id.blur_radius);
    blurRadius.setMax(100);
    blurRadius.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
      @Override
      public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        dispatchProgress(callback, progress);
      }

      @Override
      public void onStartTrackingTouch(SeekBar seekBar) {
      }

      @Override
      public void onStopTrackingTouch(SeekBar seekBar) {
        saveProgress.set(seekBar.getProgress());
        notifyProgress(callback, seekBar.getProgress());
      }
    });
    blurRadius.setProgress(cachedProgress);

    findViewById(R.id.reset_blur).setOnClickListener(v -> {
      blurRadius.setProgress(0);
      notifyProgress(callback, 0);
    });

    findViewById(R.id.blur_title).setOnClickListener(v -> {
      blurRadius.setProgress(saveProgress.get());
      notifyProgress(callback, saveProgress.get());
    });

    // Sends the starting value once more, because setProgress reports nothing when the bar already
    // sits at that value, such as 0.
    notifyProgress(callback, cachedProgress);
    return blurRadius;
  }

  private void notifyProgress(BlurCallback callback, int cachedProgress) {
    dispatchProgress(callback, cachedProgress);
  }

  private void dispatchProgress(BlurCallback callback, int cachedProgress) {
    Logger.log("JoeyFui", "p:" + cachedProgress);
    if (callback != null) {
      callback.onBlurPreview(cachedProgress);
    }
  }

}
