/*
 * Builds a matched pair of enter and return ColorCornerTransitions for a dialog-style activity,
 * installs them as the window's shared element transitions, and returns them as [enter, return].
 * The enter transition goes from enterColor and the given radius to the resolved exit color and
 * the dialog corner dimension. The return transition swaps both pairs and sets entering to false,
 * so the children fade out instead of sliding in.
 */
package com.privetra.common.widget.dialog;

import android.app.Activity;
import android.transition.ArcMotion;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

import androidx.core.content.ContextCompat;

import com.privetra.fui.R;

public class DialogTransitions {

    /**
     * exitColorRes is a color resource id resolved with ContextCompat.getColor, while enterColor
     * is already a color value. Both transitions target only root and share one ArcMotion, whose
     * 50 degree minimum angles curve the bounds path.
     */
    public static ColorCornerTransition[] createSharedTransitions(Activity activity, ViewGroup root, int enterColor,
                                                                  int exitColorRes, float radius) {
        ArcMotion arcMotion = new ArcMotion();
        arcMotion.setMinimumHorizontalAngle(50f);
        arcMotion.setMinimumVerticalAngle(50f);
        Interpolator fastOutSlowIn = AnimationUtils.loadInterpolator(activity,
                android.R.interpolator.fast_out_slow_in);
        ColorCornerTransition enterTransition =
                new ColorCornerTransition(enterColor, ContextCompat.getColor(activity, exitColorRes), (int) radius,
                        activity.getResources().getDimensionPixelSize(R.dimen.activity_dialog_corners), true);
        enterTransition.setPathMotion(arcMotion);
        enterTransition.setInterpolator(fastOutSlowIn);

        ColorCornerTransition returnTransition =
                new ColorCornerTransition(ContextCompat.getColor(activity, exitColorRes), enterColor,
                        activity.getResources().getDimensionPixelSize(R.dimen.activity_dialog_corners),
                        (int) radius, false);
        returnTransition.setPathMotion(arcMotion);
        returnTransition.setInterpolator(fastOutSlowIn);

        enterTransition.addTarget(root);
        returnTransition.addTarget(root);
        activity.getWindow().setSharedElementEnterTransition(enterTransition);
        activity.getWindow().setSharedElementReturnTransition(returnTransition);
        return new ColorCornerTransition[] {enterTransition, returnTransition};
    }

}
