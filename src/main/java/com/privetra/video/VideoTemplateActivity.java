/*
 * Lets the user pick a slideshow template and an optional background track for photos chosen
 * earlier, then renders the video and opens it. Template taps arrive through the adapter's
 * selection subject and set selectedItem. Audio tabs are plain TextViews whose child index maps to
 * the same index in templates. Choosing either a template or a tab restarts the preview sound. The
 * more action clones the selected template, pads its uri list to 56, clears the on-screen
 * selection and runs VideoGenerator. Progress pairs are mapped to marker files so the main thread
 * can tell start, progress and finished output apart.
 */
package com.privetra.video;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import com.privetra.activity.ToolbarActivity;
import com.privetra.audio.AudioPlayer;
import com.privetra.common.image.DateUtil;
import com.privetra.common.image.MathUtils;
import com.privetra.common.util.ActivityUtils;
import com.privetra.common.util.AssetFiles;
import com.privetra.common.util.CollectionUtils;
import com.privetra.common.util.DisplayUtil;
import com.privetra.common.util.FileUtils;
import com.privetra.common.util.ui.ToastUtils;
import com.privetra.fui.R;
import com.privetra.fui.editor.main.bottom.BottomPanel;
import com.privetra.fui.utils.UiHelper;
import com.privetra.net.LoadingHelper;
import com.privetra.track.Logger;
import com.privetra.track.analytics.EventTracker;
import com.privetra.video.encode.VideoGenerator;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VideoTemplateActivity extends ToolbarActivity {
  @BindView(R.id.audio_parent)
  LinearLayout audioParent;
  @BindView(R.id.audio_icon)
  ImageView audioIcon;
  @BindView(R.id.recycler_view)
  RecyclerView recyclerView;
  /**
   * Set only while a template is selected; null means there is nothing to preview or export.
   */
  private TemplateEntity selectedItem;
  /**
   * True from the start of an export until hideProgress, so repeated taps on the more action are
   * ignored.
   */
  private boolean exporting;
  private final AudioPlayer audioPlayer = new AudioPlayer();
  private final TemplateAdapter adapter = new TemplateAdapter();
  /**
   * Each entry gives one audio tab's title and raw audio resource; the order must match the tab
   * children.
   */
  private final List<SampleVideo> templates = VideoGenerator.getSongs();

  public static void start(Activity activity, ArrayList<Uri> uris) {
    Intent intent = new Intent(activity, VideoTemplateActivity.class);
    intent.putExtra(ANIM_TYPE_EXTRA, ANIM_DEFAULT);
    intent.putExtra("key_data", uris);
    activity.startActivity(intent);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Without uris there is nothing to render, so the screen closes before any layout is set.
    ArrayList<Uri> uris = getIntent().getParcelableArrayListExtra("key_data");
    if (CollectionUtils.isEmpty(uris)) {
      finish();
      return;
    }
    setTitle(R.string.title_video_template);
    setContentView(R.layout.activity_video_template);
    GridLayoutManager lm = new GridLayoutManager(this, 2);
    lm.setOrientation(GridLayoutManager.VERTICAL);
    recyclerView.setLayoutManager(lm);
    recyclerView.setAdapter(adapter);
    adapter.setItems(VideoGenerator.getTemplates(uris));
    // Each tap arrives here with isSelected already toggled by the adapter.
    adapter.getSelectionSubject().subscribe(this::onItemSelected);
    addAudioTabs();
  }

  private void onItemSelected(TemplateEntity entity) {
    adapter.refreshSelection(recyclerView);
    // A tap that deselected the item leaves nothing selected.
    selectedItem = entity.isSelected ? entity : null;
    updateAudioIcon();
  }

  private void addAudioTabs() {
    // Tabs are added in templates order, which getSelectedAudioId relies on when it maps a child
    // index to a track.
    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    lp.rightMargin = DisplayUtil.dpToPx(14);
    for (SampleVideo name : templates) {
      TextView view = new TextView(this);
      view.setText(name.title);
      view.setTextColor(Color.GRAY);
      view.setTextSize(12f);
      view.setOnClickListener(this::toggleAudioTab);
      audioParent.addView(view, lp);
    }
  }

  /**
   * Single-choice toggle: the tapped tab's old state is read before all tabs are cleared, so
   * tapping the selected tab turns every tab off.
   */
  private void toggleAudioTab(View view) {
    boolean wasSelected = view.isSelected();
    deselectAllTabs();
    view.setSelected(!wasSelected);
    refreshTabStates();
  }

  private void refreshTabStates() {
    for (int i = 0; i < audioParent.getChildCount(); i++) {
      TextView view = (TextView) audioParent.getChildAt(i);
      BottomPanel.setItemSelectedOrNot(view);
    }
    updateAudioIcon();
  }

  /**
   * Any current sound and icon animation are stopped first, so each call restarts the preview.
   * Sound plays only when a template is selected and an audio tab is chosen; otherwise the static
   * voice icon is shown.
   */
  private void updateAudioIcon() {
    audioPlayer.pause();
    Drawable drawable = audioIcon.getDrawable();
    if (drawable instanceof AnimationDrawable) {
      ((AnimationDrawable) drawable).stop();
    }
    if (selectedItem == null) {
      audioIcon.setImageResource(R.drawable.ic_v_voice);
      return;
    }
    int playResId = getSelectedAudioId();
    if (playResId != 0) {
      audioPlayer.play(this, playResId);
      audioIcon.setImageResource(R.drawable.audio_play);
      ((AnimationDrawable) audioIcon.getDrawable()).start();
    } else {
      audioIcon.setImageResource(R.drawable.ic_v_voice);
    }
  }

  /**
   * Returns the raw resource of the first selected tab, or 0 when no tab is selected; elsewhere 0
   * means no background track.
   */
  private int getSelectedAudioId() {
    int audioResId = 0;
    int size = templates.size();
    for (int i = 0; i < audioParent.getChildCount(); i++) {
      // Children past the end of templates have no track and are skipped.
      if (i > size - 1) continue;
      View childAt = audioParent.getChildAt(i);
      if (childAt != null && childAt.isSelected()) {
        SampleVideo name = templates.get(i);
        audioResId = name.audioResId;
        return audioResId;
      }
    }
    return audioResId;
  }

  @Override
  protected boolean onHomeAction(View view) {
    finish();
    return true;
  }

  @Override
  protected boolean onMoreAction(View view) {
    // While an export is running, the action does nothing.
    if (exporting) return true;
    if (selectedItem == null || CollectionUtils.isEmpty(selectedItem.items)) {
      ToastUtils.showToast(R.string.no_data_hint);
      return true;
    }
    exporting = true;
    int audioResId = getSelectedAudioId();
    // The picture count is taken before padding, so the report gives the number of chosen uris,
    // not 56.
    int pics = selectedItem.items.size();
    // Work continues on the clone while clearSelection resets the on-screen selection.
    final TemplateEntity entity = (TemplateEntity) selectedItem.clone();
    clearSelection();
    padList(entity.items);
    long old = System.currentTimeMillis();
    LoadingHelper.startLoading(this, false);
    File output = VideoGenerator.createOutputFile();
    // startFile and endFile are separate marker objects; onExportFinished compares results with
    // them by reference, not by path.
    File startFile = new File("");
    File endFile = new File("");
    // subscribeOn puts the generation on the io scheduler, and observeOn moves each mapped result
    // to the main thread before subscribe.
    VideoGenerator.generateSlideshow(entity, output)
          .subscribeOn(Schedulers.io())
          .map(pair -> composeResult(old, audioResId, output, startFile, endFile, pair))
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe(result -> onExportFinished(startFile, endFile, old, entity, audioResId, pics, result), this::onExportError);
    return false;
  }

  /**
   * Maps each progress pair from the generator to a File. At endProgress the raw video is done:
   * with no track it is returned as is; otherwise the raw audio resource is copied into the cache
   * and muxed into a new output. startProgress maps to startFile; any other value updates the
   * loading text and maps to endFile.
   */
  private File composeResult(long old, int audioResId, File rawFile, File startFile, File endFile,
                             Pair<Boolean, Float> pair) {
    if (MathUtils.approximatelyEqual(pair.second, VideoGenerator.endProgress)) {
      long now = System.currentTimeMillis();
      Logger.info(VideoGenerator.logTag, "Raw finish in: %s:",
          now - old);
      if (audioResId == 0) return rawFile;
      File audioFile = new File(getCacheDir(), DateUtil.nowCompact());
      AssetFiles.copyRawResource(audioResId, audioFile);
      File out = VideoGenerator.createOutputFile();
      boolean success = VideoGenerator.addAudioToVideo(rawFile, audioFile, out);
      // The raw video is deleted only after a successful mux; out is returned either way, and
      // onExportFinished checks whether it exists.
      if (success) {
        FileUtils.deleteFiles(new File[]{rawFile});
      }
      FileUtils.deleteFiles(new File[]{audioFile});
      long past = System.currentTimeMillis();
      Logger.info(VideoGenerator.logTag, "Audio finish in: %s:", past - now);
      return out;
    } else if (MathUtils.approximatelyEqual(pair.second, VideoGenerator.startProgress)) {
      return startFile;
    } else {
      showProgress(pair);
      return endFile;
    }
  }

  private void onExportFinished(File startFile, File endFile, long old, TemplateEntity entity,
                                int audioResId, int pics, File result) {
    // The start marker hides the progress and clears exporting.
    if (result == startFile) {
      hideProgress();
    } else if (result == endFile) {
    } else {
      // An output file that exists is opened, played, announced and reported; a missing file only
      // ends the loading state.
      if (result.exists()) {
        ActivityUtils.openFile(this, result);
        long past1 = System.currentTimeMillis();
        Logger.info(VideoGenerator.logTag, "All finish in: %s with: %s",
            past1 - old, result);
        VideoPlayActivity.start(this, result);
        String shortPath = FileUtils.stripExtension(result.getParent());
        String hint = String.format(getString(R.string.stamp_saved_hint), shortPath);
        ToastUtils.showToast(hint);
        reportVideoParams(entity, audioResId, pics);
        hideProgress();
      } else {
        hideProgress();
      }
    }
  }

  private void onExportError(Throwable throwable) {
    hideProgress();
    String message = throwable == null ? "" : throwable.toString();
    String hint = String.format(getString(R.string.fail_format), message);
    ToastUtils.showToast(hint);
    UiHelper.reportError(throwable);
  }

  /**
   * Resetting exporting here lets the next export start.
   */
  private void hideProgress() {
    LoadingHelper.dismissLoadingDelayed(this);
    exporting = false;
  }

  private void reportVideoParams(TemplateEntity entity, int audioResId, int pics) {
    Map<String, String> map = new HashMap<>();
    map.put("id", String.valueOf(entity.getTemplateId()));
    map.put("pics", String.valueOf(pics));
    // Sends 0 when there is no track; otherwise the track's resource name.
    String audio = audioResId == 0 ? "0" : ActivityUtils.getResName(audioResId);
    map.put("bgm", audio);
    EventTracker.track(this, "video_param", map);
  }

  private void clearSelection() {
    selectedItem = null;
    adapter.clearSelection(recyclerView);
    deselectAllTabs();
    refreshTabStates();
  }

  private void deselectAllTabs() {
    for (int i = 0; i < audioParent.getChildCount(); i++) {
      View view = audioParent.getChildAt(i);
      view.setSelected(false);
    }
  }

  private void showProgress(Pair<Boolean, Float> pair) {
    if (pair == null) return;
    // pair.first picks the stage label, and the fraction becomes a whole percent; for example,
    // 0.375 shows 37%.
    String tip = getString(pair.first ? R.string.video_deal : R.string.video_compose);
    tip += ": " + ((int) (pair.second * 100)) + "%";
    LoadingHelper.setLoadingText(this, tip);
  }

  // Repeats the uris over and over until the list holds 56 entries.
  private static void padList(List<Uri> list) {
    // Each pass walks a snapshot of the original uris, so the added entries are never iterated.
    // With 20 uris, available is 36: one full pass adds 20 and the next adds 16, then it returns
    // at 56. With 56 or more uris, available is at most 0 and nothing is added.
    if (list == null) return;
    int available = 56 - list.size();
    List<Uri> tmp = new ArrayList<>(list);
    int i = 0;
    while (true) {
      for (Uri uri : tmp) {
        if (i++ < available)
          list.add(uri);
        else
          return;
      }
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
  }

  @Override
  public void finish() {
    super.finish();
    // Releases the preview player whenever the screen is closed through finish.
    audioPlayer.release();
  }

  @Override
  protected void onResume() {
    // Restores the preview sound and the row animations that onPause stopped.
    super.onResume();
    updateAudioIcon();
    adapter.refreshSelection(recyclerView);
  }

  @Override
  protected void onPause() {
    super.onPause();
    audioPlayer.pause();
    adapter.stopAnimations(recyclerView);
  }

  @Override
  public void onBackPressed() {
    // Both states are read before clearSelection wipes them. If a tab or an animation was active,
    // back only clears them; otherwise it asks whether to exit.
    boolean hasTab = hasSelectedTab();
    boolean hasAnimPlaying = adapter.hasPlayingAnimation(recyclerView);
    clearSelection();
    if (!hasTab && !hasAnimPlaying) {
      confirmExit();
    }
  }

  private boolean hasSelectedTab() {
    for (int i = 0; i < audioParent.getChildCount(); i++) {
      View view = audioParent.getChildAt(i);
      if (view != null && view.isSelected()) return true;
    }
    return false;
  }
}
