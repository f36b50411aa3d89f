/*
 * Wires MosaicActivity's annotated view fields to their views in the layout. The constructor looks
 * up each id under the source view and casts it to the field's type. unbind clears the same
 * fields.
 */
package com.privetra.fui.splash.welcome;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.privetra.common.widget.ColorSeekBar;
import com.privetra.common.widget.vorolay.VoronoiView;
import com.privetra.fui.R;
import com.privetra.fui.bz.puzzle.RulerView;

public class MosaicActivity_ViewBinding implements Unbinder {
  private MosaicActivity target;

  public MosaicActivity_ViewBinding(MosaicActivity target, View source) {
    this.target = target;

    target.voronoiView = Utils.findRequiredViewAsType(source, R.id.voronoi, "field 'voronoiView'", VoronoiView.class);
    target.orderParent = Utils.findRequiredViewAsType(source, R.id.order, "field 'orderParent'", LinearLayout.class);
    target.root = Utils.findRequiredViewAsType(source, R.id.activity_mosaic_root, "field 'root'", ViewGroup.class);
    target.colorSeekBar = Utils.findRequiredViewAsType(source, R.id.color_seek, "field 'colorSeekBar'", ColorSeekBar.class);
    target.rulerView = Utils.findRequiredViewAsType(source, R.id.rulerView, "field 'rulerView'", RulerView.class);
  }

  @Override
  public void unbind() {
    MosaicActivity target = this.target;
    // A binding can be cleared once only. A second call throws because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.voronoiView = null;
    target.orderParent = null;
    target.root = null;
    target.colorSeekBar = null;
    target.rulerView = null;
  }
}
