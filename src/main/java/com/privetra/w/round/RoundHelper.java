/*
 * Builds and updates rounded GradientDrawable backgrounds for views. applyAttributes reads radius,
 * fill, stroke and pressed-brightness attributes into a new RoundDrawable and installs it, and
 * applyBackground later restyles that same drawable. Both send the fill through applyColor, which
 * keeps a stateful list or derives a pressed/normal pair darkened in HSV value. RoundDrawable
 * swaps its fill when the view's state changes, and in circle mode it resets its radius from its
 * bounds.
 */
package com.privetra.w.round;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.privetra.common.util.DisplayUtil;
import com.privetra.common.image.ColorUtils;

/**
 * 圆角助手
 */
public class RoundHelper {
    /*
     * 应用属性
     */
    static void applyAttributes(TypedArray a, View view) {
        // 按下状态明度
        float pressedBrightness = a.getFloat(R.styleable.RoundButton_btnPressedRatio, 0.8f);

        // 按钮圆角
        int round = a.getLayoutDimension(R.styleable.RoundButton_btnCornerRadius, 20);

        // 实心颜色
        ColorStateList solidColor = a.getColorStateList(R.styleable.RoundButton_btnSolidColor);

        // 边框颜色
        int strokeColor = a.getColor(R.styleable.RoundButton_btnStrokeColor, Color.TRANSPARENT);

        // 边框宽度
        int strokeWidth = a.getDimensionPixelSize(R.styleable.RoundButton_btnStrokeWidth, 0);

        // 边框线长度
        int strokeDashWidth = a.getDimensionPixelSize(R.styleable.RoundButton_btnStrokeDashWidth, 0);

        // 边框线间隔距离
        int strokeDashGap = a.getDimensionPixelSize(R.styleable.RoundButton_btnStrokeDashGap, 0);

        // 背景图片
        RoundDrawable drawable = new RoundDrawable(round == -1);

        /*
             设置圆角度
             如果圆角度为-1，则表明为圆的情况，先设置为0，
              在边界变化时自动设定为圆角
         */

        drawable.setCornerRadius(round == -1 ? 0 : round);
        // Stroke width defaults to 0, which draws no border. Dash width and gap of 0 give a solid
        // line.
        drawable.setStroke(strokeWidth, strokeColor, strokeDashWidth, strokeDashGap);
        applyColor(drawable, solidColor, pressedBrightness);
        view.setBackground(drawable);
    }


    /**
     * 应用背景
     */
    static void applyBackground(Context context, View view, int colorRes) {
        // The cast below needs a RoundDrawable already placed on this view by applyAttributes.
        ColorStateList colorList = context.getResources().getColorStateList(colorRes);
        RoundDrawable background = (RoundDrawable) view.getBackground();

        background.setCornerRadius(DisplayUtil.dpToPx(15));
        int color = ColorUtils.adjustHsvReversed(ContextCompat.getColor(context, colorRes), 0.8f);
        background.setStroke(1, color);
        applyColor(background, colorList, 0.8f);
    }

    /**
     * 应用颜色
     */
    static void applyColor(RoundDrawable drawable, ColorStateList solidColor, float pressedBrightness) {
        // A missing btnSolidColor attribute arrives here as null and becomes a transparent fill.
        if (solidColor == null) {
            solidColor = ColorStateList.valueOf(Color.TRANSPARENT);
        }

        // A list that already has state entries is kept as it is. A single color gets a pressed
        // variant when brightness is positive. A brightness of 0 (under 0.0001) gives a flat color
        // with no pressed feedback.
        if (solidColor.isStateful()) {
            drawable.setColorStateList(solidColor);
        } else if (pressedBrightness > 0.0001F) {
            drawable.setColorStateList(createPressedColorList(solidColor.getDefaultColor(), pressedBrightness));
        } else {
            drawable.setColor(solidColor.getDefaultColor());
        }
    }

    /**
     * 缩放明度
     */
    static int scaleBrightness(int color, float brightness) {
        // A zero alpha byte, as with the transparent default, is replaced by a faint gray so
        // pressing still shows. For example, gray 0x808080 has a value near 0.50, and brightness
        // 0.8 lowers it to about 0.40.
        if ((color >> 24) == 0) {
            color = 0x22808080;
        }

        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[2] = hsv[2] * brightness;

        return Color.HSVToColor(color >> 24, hsv);
    }

    /**
     * 创建按下颜色
     */
    static ColorStateList createPressedColorList(int color, float pressedBrightness) {
        // ColorStateList uses the first state set that matches, and the empty set matches
        // everything, so the pressed entry must come first.
        int scaledColor = scaleBrightness(color, pressedBrightness),
                states[][] = new int[][]{new int[]{android.R.attr.state_pressed}, new int[]{}},
                colors[] = new int[]{scaledColor, color};

        return new ColorStateList(states, colors);
    }

    static class RoundDrawable extends GradientDrawable {
        private boolean circle = false;
        private ColorStateList colorStateList;
        private int color;

        public RoundDrawable(boolean circle) {
            this.circle = circle;
        }

        public void setColorStateList(ColorStateList colorStateList) {
            this.colorStateList = colorStateList;
            setColor(colorStateList.getDefaultColor());
        }

        @Override
        protected void onBoundsChange(Rect bounds) {
            super.onBoundsChange(bounds);
            if (circle) {
                final RectF r = new RectF(getBounds());
                // Half the shorter side gives a pill or circle shape: bounds of 200x80 get a
                // radius of 40.
                float cornerRadius = r.height() > r.width() ? r.width() : r.height();
                this.setCornerRadius(cornerRadius / 2);
            }
        }

        @Override
        public void setColor(int color) {
            // The current fill is tracked so onStateChange can skip updates that would not change
            // the color.
            this.color = color;
            super.setColor(color);
        }

        @Override
        protected boolean onStateChange(int[] stateSet) {
            if (colorStateList != null) {
                // Unmatched states fall back to 0, which is transparent. Returning true only on a
                // real change asks for a redraw.
                int newColor = colorStateList.getColorForState(stateSet, 0);
                if (color != newColor) {
                    setColor(newColor);
                    return true;
                }
            }
            return false;
        }

        @Override
        public boolean isStateful() {
            // Reporting stateful makes the view pass pressed-state changes on to onStateChange.
            return super.isStateful() || (colorStateList != null && colorStateList.isStateful());
        }
    }
}
