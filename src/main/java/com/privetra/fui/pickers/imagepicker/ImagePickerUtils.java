/*
 * Computes the width of one square picker cell from the screen width, the grid column count and
 * the per-side margin.
 */
package com.privetra.fui.pickers.imagepicker;

import android.content.Context;

import com.privetra.common.util.DisplayUtil;
import com.privetra.fui.R;

public class ImagePickerUtils {

  public static int getItemWidth(Context context) {
    int columnNum = context.getResources().getInteger(R.integer.lib_imagepicker_grid_column);
    int itemMargin = (int) context.getResources().getDimension(R.dimen.lib_image_picker_padding);
    // For example, 1080 px, 4 columns and margin 6 give (1080 − 48) / 4 = 258.
    return (DisplayUtil.screenWidth - columnNum * 2 * itemMargin) / columnNum;
  }
}
