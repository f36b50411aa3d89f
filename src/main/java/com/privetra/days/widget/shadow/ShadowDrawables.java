/*
 * Builds view backgrounds that paint a filled shape with a blurred shadow: a ShapeDrawable whose
 * paint carries a shadow layer, wrapped in a LayerDrawable whose insets leave room for the shadow.
 * The three factories differ only in which corners are rounded and which edges are inset
 * negatively. That lets a view show a shadow on its top and sides, its bottom and sides, or only
 * its sides. Each call also switches the passed view to a software layer.
 */
package com.privetra.days.widget.shadow;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.view.View;

public class ShadowDrawables {
  /**
   * RoundRectShape reads the radii as x/y pairs for the top-left, top-right, bottom-right and
   * bottom-left corners, so here only the two top corners are rounded.
   */
  public static Drawable createTopRounded(
      View v, int shadowSize, float cornerRadius, int backgroundColor, int shadowColor) {
    Rect rect = new Rect();
    rect.left = shadowSize;
    rect.right = shadowSize;

    ShapeDrawable mDrawable = new ShapeDrawable();
    mDrawable.setPadding(rect);
    mDrawable.getPaint().setColor(backgroundColor);
    // The blur radius is half the shadow size, with no offset, so the shadow spreads evenly on all
    // sides within the shadowSize inset.
    mDrawable.getPaint().setShadowLayer(shadowSize / 2f, 0, 0, shadowColor);
    // A shadow layer on a non-text shape is drawn by the software pipeline, so the view is moved
    // to a software layer using this paint.
    v.setLayerType(View.LAYER_TYPE_SOFTWARE, mDrawable.getPaint());

    float[] outerCornerRadii =
        new float[] {
          cornerRadius,
          cornerRadius,
          cornerRadius,
          cornerRadius,
          0f,
          0f,
          0f,
          0f,
        };
    mDrawable.setShape(new RoundRectShape(outerCornerRadii, null, null));
    LayerDrawable layerDrawable = new LayerDrawable(new Drawable[] {mDrawable});
    // With shadowSize 8 and cornerRadius 12, the shape is inset 8 px on the left, top and right
    // but reaches 12 px past the bottom of the bounds, so its bottom edge and that edge's shadow
    // fall outside them.
    layerDrawable.setLayerInset(0, shadowSize, shadowSize, shadowSize, (int) -cornerRadius);

    return layerDrawable;
  }

  public static Drawable createBottomRounded(
      View v, int shadowSize, float cornerRadius, int backgroundColor, int shadowColor) {
    Rect rect = new Rect();
    rect.left = shadowSize;
    rect.right = shadowSize;

    ShapeDrawable mDrawable = new ShapeDrawable();
    mDrawable.setPadding(rect);
    mDrawable.getPaint().setColor(backgroundColor);
    mDrawable.getPaint().setShadowLayer(shadowSize / 2f, 0, 0, shadowColor);
    v.setLayerType(View.LAYER_TYPE_SOFTWARE, mDrawable.getPaint());

    float[] outerCornerRadii =
        new float[] {
          0f,
          0f,
          0f,
          0f,
          cornerRadius,
          cornerRadius,
          cornerRadius,
          cornerRadius,
        };
    mDrawable.setShape(new RoundRectShape(outerCornerRadii, null, null));
    LayerDrawable layerDrawable = new LayerDrawable(new Drawable[] {mDrawable});
    // This mirrors the top variant: the shape reaches cornerRadius past the top, so only the
    // rounded bottom and the sides show a shadow.
    layerDrawable.setLayerInset(0, shadowSize, (int) -cornerRadius, shadowSize, shadowSize);

    return layerDrawable;
  }

  public static Drawable createPlainShadow(
      View v, int shadowSize, float cornerRadius, int backgroundColor, int shadowColor) {
    Rect rect = new Rect();
    rect.left = shadowSize;
    rect.right = shadowSize;

    ShapeDrawable mDrawable = new ShapeDrawable();
    mDrawable.setPadding(rect);
    mDrawable.getPaint().setColor(backgroundColor);
    mDrawable.getPaint().setShadowLayer(shadowSize / 2f, 0, 0, shadowColor);
    v.setLayerType(View.LAYER_TYPE_SOFTWARE, mDrawable.getPaint());

    float[] outerCornerRadii =
        new float[] {
          0f,
          0f,
          0f,
          0f,
          0f,
          0f,
          0f,
          0f,
        };
    mDrawable.setShape(new RoundRectShape(outerCornerRadii, null, null));
    LayerDrawable layerDrawable = new LayerDrawable(new Drawable[] {mDrawable});
    // All radii are zero, and both the top and the bottom reach past the bounds by cornerRadius,
    // so only the side shadows stay visible.
    layerDrawable.setLayerInset(0, shadowSize, (int) -cornerRadius, shadowSize, (int) -cornerRadius);

    return layerDrawable;
  }
}
