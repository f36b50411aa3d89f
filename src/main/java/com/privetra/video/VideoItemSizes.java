/*
 * Pixel sizes for the template grid, computed once from the display when the interface is first
 * loaded.
 */
package com.privetra.video;

import com.privetra.common.util.DisplayUtil;
import com.privetra.fui.R;

public interface VideoItemSizes {
  /**
   * Width and height of the slideshow video.
   */
  int frameSize = DisplayUtil.dpToPx(288);
  int margin = DisplayUtil.getDimen(R.dimen.video_item_margin);
  /**
   * Two columns with three margins: left, middle and right. Example: a 1080 px screen with a 24 px
   * margin gives (1080 - 72) / 2 = 504.
   */
  int itemWidth = (DisplayUtil.screenWidth - margin * 3) / 2;
  int itemHeight = itemWidth + DisplayUtil.dpToPx(42);
}
