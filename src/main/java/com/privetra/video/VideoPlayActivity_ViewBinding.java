/*
 * Binds and clears VideoPlayActivity's videoView. The constructor looks up the view with id video
 * in source and fails if it is missing or is not a VideoView. unbind nulls the field and may run
 * only once.
 */
package com.privetra.video;

import android.view.View;
import android.widget.VideoView;

import butterknife.Unbinder;

import com.privetra.fui.R;

public class VideoPlayActivity_ViewBinding implements Unbinder {
  private VideoPlayActivity target;

  public VideoPlayActivity_ViewBinding(VideoPlayActivity target, View source) {
    this.target = target;

    target.videoView = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.video, "field 'videoView'", VideoView.class);
  }

  @Override
  public void unbind() {
    VideoPlayActivity target = this.target;
    // A second unbind throws, because the first one cleared the target reference.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.videoView = null;
  }
}
