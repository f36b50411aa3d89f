/*
 * Crops a bitmap to a circle, then adds a soft shadow that follows the circle's outline, as an
 * image-loading transformation whose key is always the fixed string "circle".
 */
package com.privetra.fui.utils.image;

import android.graphics.Bitmap;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import com.privetra.common.image.BitmapUtils;
import com.privetra.picasso.Transformation;

public class CircleTransform implements Transformation {

  @Override
  public Bitmap transform(Bitmap source) {
    Bitmap circleBitmap = BitmapUtils.circleCrop(source, true);

    Path path = new Path();
    path.addOval(new RectF(0, 0, circleBitmap.getWidth(), circleBitmap.getHeight()),
            Path.Direction.CW);
    // The centre is computed with integer division and then widened to float, so a 101x101 crop
    // gets its shadow centred at (50, 50).
    return BitmapUtils.addSoftShadow(circleBitmap, path, new PointF(circleBitmap.getWidth()/2, circleBitmap.getHeight()/2), 1)
        .getBitmap();
  }

  @Override
  public String key() {
    return "circle";
  }
}
