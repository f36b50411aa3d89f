/*
 * Plays a finished slideshow video in a loop and offers to share it. start passes the file's
 * absolute path under key_data, but only when the file exists. onCreate plays that path, looping
 * is set once the player is prepared, and the share action sends the video as a file uri.
 */
package com.privetra.video;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.VideoView;

import butterknife.BindView;

import com.privetra.activity.ToolbarActivity;
import com.privetra.fui.R;
import com.privetra.share.ShareIntents;

import java.io.File;

public class VideoPlayActivity extends ToolbarActivity {
  private String filePath;

  public static void start(Activity activity, File resultFile) {
    // A null or missing file opens nothing.
    if (resultFile == null || !resultFile.exists()) return;
    Intent intent = new Intent(activity, VideoPlayActivity.class);
    intent.putExtra("key_data", resultFile.getAbsolutePath());
    activity.startActivity(intent);
  }

  @BindView(R.id.video)
  VideoView videoView;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setTitle(R.string.open);
    setContentView(R.layout.activity_video_play);
    filePath = getIntent().getStringExtra("key_data");
    Uri uri = Uri.parse(filePath);
    videoView.setVideoURI(uri);
    videoView.setOnPreparedListener(this::onPrepared);
  }

  /**
   * Playback starts only after preparation, with looping set on the prepared player.
   */
  private void onPrepared(MediaPlayer mediaPlayer) {
    mediaPlayer.setLooping(true);
    videoView.start();
  }

  @Override
  protected boolean onHomeAction(View view) {
    finish();
    return true;
  }

  @Override
  protected int getMoreIconResId() {
    return R.drawable.ic_v_share;
  }

  @Override
  protected boolean onMoreAction(View view) {
    // filePath is a bare absolute path, so the file scheme is prepended to form a shareable uri.
    ShareIntents.shareImage(this, Uri.parse("file://" + filePath));
    return true;
  }

  @Override
  public void onBackPressed() {
    // Back goes through confirmExit rather than closing straight away.
    confirmExit();
  }
}
