package com.privetra.common.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * A dimmed layer with a spinning progress ring, laid over a container while work runs. It takes
 * the touches, so the container cannot be used until the layer is removed.
 */
public class ProgressOverlay extends FrameLayout {

    private ProgressOverlay(Context context, int color) {
        super(context);
        setBackgroundColor(0x66000000);
        setClickable(true);
        ProgressBar ring = new ProgressBar(context);
        ring.setIndeterminate(true);
        ring.setIndeterminateTintList(ColorStateList.valueOf(color));
        addView(ring, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    /**
     * Lays a new overlay with a ring of the given colour over the container and returns it.
     */
    public static ProgressOverlay show(ViewGroup container, int color) {
        ProgressOverlay overlay = new ProgressOverlay(container.getContext(), color);
        container.addView(overlay, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        overlay.bringToFront();
        return overlay;
    }

    public static ProgressOverlay attach(ViewGroup container, int color) {
        return show(container, color);
    }

    /**
     * Takes the overlay off the container; a null overlay or one already removed is ignored.
     */
    public static void hide(ViewGroup container, ProgressOverlay overlay) {
        if (container != null && overlay != null) {
            container.removeView(overlay);
        }
    }

    public static void dismiss(ViewGroup container, ProgressOverlay overlay) {
        hide(container, overlay);
    }

    public static void detach(ViewGroup container, ProgressOverlay overlay) {
        hide(container, overlay);
    }
}
