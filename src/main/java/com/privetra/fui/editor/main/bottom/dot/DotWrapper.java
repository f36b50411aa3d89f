/*
 * Lays out a fixed row of six color dots and merges their clicks into one subject. Each dot is a
 * `DotView` bound to a `DotColor` when the wrapper is built. The wrapper subscribes to every dot's
 * `click` and re-emits the color. `hideFirstDot` removes the first dot from view.
 */
package com.privetra.fui.editor.main.bottom.dot;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import io.reactivex.subjects.PublishSubject;

import com.privetra.common.util.DisplayUtil;
import com.privetra.fui.R;

import java.util.ArrayList;
import java.util.List;

public class DotWrapper extends LinearLayout {
  private final PublishSubject<Integer> click = PublishSubject.create();

  public DotWrapper(Context context, AttributeSet attrs) {
    super(context, attrs);
    initDots();
  }

  public PublishSubject<Integer> getClick() {
    return click;
  }

  private void initDots() {
    setOrientation(HORIZONTAL);

    List<DotColor> colors = new ArrayList<>();

    colors.add(new DotColor(Color.WHITE, R.drawable.color_dot_white));
    colors.add(new DotColor(Color.parseColor("#C6BF9D"), R.drawable.color_dot_yellow));
    colors.add(new DotColor(Color.parseColor("#AACAE3"), R.drawable.color_dot_blue));
    colors.add(new DotColor(Color.parseColor("#B3A6E7"), R.drawable.color_dot_purple));
    colors.add(new DotColor(Color.parseColor("#9ACF9F"), R.drawable.color_dot_green));
    colors.add(new DotColor(Color.BLACK, R.drawable.color_dot_black));

    // Every dot is a 20dp square; the inner dot is sized separately by `DotView`.
    int dotSize = DisplayUtil.dpToPx(20);
    for (DotColor color : colors) {
      DotView view = new DotView(getContext());
      addView(view, dotSize, dotSize);
      view.bind(color);
      // The dot is bound before this subscription, so its first click already carries its color.
      view.click.subscribe(this::onDotClicked);
    }
  }

  private void onDotClicked(Integer color) {
    click.onNext(color);
  }

  /**
   * Hides the dot at index 0, which is the first color added in `initDots`; it does nothing if
   * there are no children.
   */
  public void hideFirstDot() {
    View view = getChildAt(0);
    if (view == null) {
      return;
    }
    view.setVisibility(View.GONE);
    invalidate();
  }
}
