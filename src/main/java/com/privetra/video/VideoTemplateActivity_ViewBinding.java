/*
 * Binds VideoTemplateActivity's audio tab row, audio icon and template grid from the given source
 * view, and clears them again. Each lookup requires the view to exist with the expected type.
 * unbind drops the target first, so it may be called only once; a second call throws
 * IllegalStateException.
 */
package com.privetra.video;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import com.privetra.fui.R;

public class VideoTemplateActivity_ViewBinding implements Unbinder {
  private VideoTemplateActivity target;

  public VideoTemplateActivity_ViewBinding(VideoTemplateActivity target, View source) {
    this.target = target;

    target.audioParent = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.audio_parent, "field 'audioParent'", LinearLayout.class);
    target.audioIcon = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.audio_icon, "field 'audioIcon'", ImageView.class);
    target.recyclerView = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    VideoTemplateActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // The fields are nulled so the activity no longer holds these views after unbinding.
    target.audioParent = null;
    target.audioIcon = null;
    target.recyclerView = null;
  }
}
