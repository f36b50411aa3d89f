/*
 * Builds a single clickable color dot: a frame with a button background and one centered child
 * view. `bind` stores a color and sets the child's drawable, and each click emits the stored color
 * on `click`.
 */
package com.privetra.fui.editor.main.bottom.dot;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import io.reactivex.subjects.PublishSubject;

import com.privetra.common.util.DisplayUtil;
import com.privetra.fui.R;

public class DotView extends FrameLayout {
  private int color;
  /**
   * Emits the bound color; before `bind` is called it emits 0.
   */
  final PublishSubject<Integer> click;

  public DotView(Context context) {
    super(context);
    click = PublishSubject.create();
    color = 0;
    init();
  }

  private void init() {
    setBackgroundResource(R.drawable.social_btn_feed_action_b);
    setOnClickListener(this::onClick);

    TextView view = new TextView(getContext());

    // The child gets the `color_dot_size` dimension and is centered, so the frame's own size and
    // background stay around it.
    int size = DisplayUtil.getDimen(R.dimen.color_dot_size);
    LayoutParams lp = new LayoutParams(size, size);
    lp.gravity = Gravity.CENTER;
    addView(view, lp);
  }

  private void onClick(View view) {
    click.onNext(color);
  }

  public void bind(DotColor color) {
    if (color == null) {
      return;
    }
    this.color = color.color;
    // Child 0 is the view added in `init`, the frame's only child.
    getChildAt(0).setBackgroundResource(color.drawableRes);
  }
}
