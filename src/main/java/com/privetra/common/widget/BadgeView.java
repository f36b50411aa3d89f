package com.privetra.common.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A small count badge drawn over a target view. The target is wrapped in a FrameLayout that takes
 * its place in the parent, and the badge sits in that frame.
 */
public class BadgeView extends AppCompatTextView {

    public static final int POSITION_TOP_LEFT = 1;
    public static final int POSITION_TOP_RIGHT = 2;
    public static final int POSITION_BOTTOM_LEFT = 3;
    public static final int POSITION_BOTTOM_RIGHT = 4;
    public static final int POSITION_CENTER = 5;

    private final GradientDrawable background = new GradientDrawable();

    public BadgeView(Context context, View target) {
        super(context);
        int padding = (int) (4 * getResources().getDisplayMetrics().density);
        setPadding(padding, 0, padding, 0);
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        background.setCornerRadius(8 * getResources().getDisplayMetrics().density);
        background.setColor(Color.RED);
        setBackground(background);
        setBadgePosition(POSITION_TOP_RIGHT);
        if (target != null && target.getParent() instanceof ViewGroup) {
            wrap(context, target);
        }
    }

    private void wrap(Context context, View target) {
        ViewGroup parent = (ViewGroup) target.getParent();
        int index = parent.indexOfChild(target);
        ViewGroup.LayoutParams params = target.getLayoutParams();
        parent.removeView(target);
        FrameLayout container = new FrameLayout(context);
        parent.addView(container, index, params);
        container.addView(target, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        container.addView(this);
    }

    public void setBadgeBackgroundColor(int color) {
        background.setColor(color);
        invalidate();
    }

    public void setBadgePosition(int position) {
        int gravity;
        switch (position) {
            case POSITION_TOP_LEFT:
                gravity = Gravity.START | Gravity.TOP;
                break;
            case POSITION_BOTTOM_LEFT:
                gravity = Gravity.START | Gravity.BOTTOM;
                break;
            case POSITION_BOTTOM_RIGHT:
                gravity = Gravity.END | Gravity.BOTTOM;
                break;
            case POSITION_CENTER:
                gravity = Gravity.CENTER;
                break;
            default:
                gravity = Gravity.END | Gravity.TOP;
                break;
        }
        setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, gravity));
    }

    public void hide() {
        setVisibility(View.GONE);
    }

    public void setShown(boolean shown) {
        setVisibility(shown ? View.VISIBLE : View.GONE);
    }
}
