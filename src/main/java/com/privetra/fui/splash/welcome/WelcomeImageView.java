/*
 * Image view that carries public positioning state for its owner: the last resource id, a
 * RelativeLayout.LayoutParams, offsets and last coordinates, with the coordinates starting at
 * Integer.MIN_VALUE until set.
 */
package com.privetra.fui.splash.welcome;

import android.content.Context;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;

public class WelcomeImageView extends AppCompatImageView {

    public int imageResId;
    public RelativeLayout.LayoutParams layoutParams;

    public int offsetX;
    public int offsetY;

    public int lastX = Integer.MIN_VALUE;
    public int lastY = Integer.MIN_VALUE;

    public WelcomeImageView(Context context) {
        super(context);
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        // setImageDrawable and setImageBitmap leave imageResId unchanged.
        imageResId = resId;
    }

    public void createLayoutParams(int width, int height) {
        layoutParams = new RelativeLayout.LayoutParams(width, height);
    }

}
