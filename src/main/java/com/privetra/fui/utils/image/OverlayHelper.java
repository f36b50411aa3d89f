/*
 * Lays a blank clickable view over an activity's whole window so that it takes every touch, and
 * later takes it away. The view returned by addOverlay is the handle that removeOverlay needs.
 */
package com.privetra.fui.utils.image;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.privetra.common.util.ActivityUtils;

public class OverlayHelper {

    /**
     * Adds a clickable full-screen view on top of the decor view, swallowing touches.
     */
    public static View addOverlay(Activity activity) {
        if (!ActivityUtils.isAlive(activity)) {
            // Callers must handle null when the activity is not alive.
            return null;
        }
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        View overlay = new View(decor.getContext());
        overlay.setClickable(true);
        // It is added as the last child, so it sits above every existing decor child.
        decor.addView(overlay, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return overlay;
    }

    public static void removeOverlay(Activity activity, View overlay) {
        if (!ActivityUtils.isAlive(activity)) {
            return;
        }
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // A view that is already detached is skipped, so a second remove call does nothing.
        if (decor != null && overlay.isAttachedToWindow()) {
            decor.removeView(overlay);
        }
    }

}
