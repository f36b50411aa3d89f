/*
 * Extends ChangeBounds so a shared view also changes its background color and corner radius while
 * its bounds animate. The capture methods store the fixed constructor values under two property
 * keys. createAnimator then puts a RoundRectDrawable on the view and plays the bounds, color and
 * radius animators together, for a duration taken from ScaledSizes. The entering flag decides
 * whether the view's children slide in or fade out, and an entering transition also sets an
 * elevation on its targets once the set ends.
 */
package com.privetra.common.widget.dialog;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.transition.ChangeBounds;
import android.transition.TransitionValues;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;

import com.privetra.common.graphics.ScaledSizes;
import com.privetra.common.util.DisplayUtil;
import com.privetra.common.widget2.AnimatorEndListener;

/**
 * Transition to animate a change in color and corner radius of a view's background
 */
public class ColorCornerTransition extends ChangeBounds {

    /**
     * Keys written by both capture methods and read back in createAnimator; they match the names
     * of the RoundRectDrawable properties.
     */
    private static final String[] PROPERTY_NAMES
            = { "color", "cornerRadius" };

    /**
     * These values are copied into TransitionValues only at capture time, so a later setter call
     * has no effect on an animator that is already built.
     */
    private int startColor = 0;
    private int endColor = 0;
    private int startRadius = 0;
    private int endRadius = 0;
    private boolean entering = false;

    public ColorCornerTransition(int startColor, int endColor, int startRadius, int endRadius, boolean entering) {
        setStartColor(startColor);
        setEndColor(endColor);
        setStartRadius(startRadius);
        setEndRadius(endRadius);
        setEntering(entering);
    }

    @Override
    public String[] getTransitionProperties() {
        return PROPERTY_NAMES;
    }

    @Override
    public void captureStartValues(TransitionValues values) {
        super.captureStartValues(values);
        View view = values.view;
        // Values are stored only for an attached view with a real size. When either side lacks
        // them, createAnimator returns null and the view gets no animation at all, not even the
        // bounds change.
        if (view.isAttachedToWindow() && view.getWidth()>0 && view.getHeight()>0) {
            values.values.put("color", startColor);
            values.values.put("cornerRadius", startRadius);
        }
    }

    @Override
    public void captureEndValues(TransitionValues values) {
        super.captureEndValues(values);
        View view = values.view;
        if (view.isAttachedToWindow() && view.getWidth()>0 && view.getHeight()>0) {
            values.values.put("color", endColor);
            values.values.put("cornerRadius", endRadius);
        }
    }

    @Override
    public Animator createAnimator(ViewGroup sceneRoot, TransitionValues startValues,
                                   TransitionValues endValues) {
        Animator changeBounds = super.createAnimator(sceneRoot, startValues, endValues);
        // A null from super means ChangeBounds found nothing to animate, and returning null then
        // drops the color and radius change as well.
        if (startValues == null || endValues == null || changeBounds == null) return null;
        Integer startColorInt = (Integer) startValues.values.get("color");
        Integer startRadiusInt = (Integer) startValues.values.get("cornerRadius");
        Integer endColorInt = (Integer) endValues.values.get("color");
        Integer endRadiusInt = (Integer) endValues.values.get("cornerRadius");
        if (startColorInt == null) return null;
        if (startRadiusInt == null) return null;
        if (endColorInt == null) return null;
        if (endRadiusInt == null) return null;
        // One time base for everything: the set runs for d, entering children animate over its
        // second half (delay d/2, duration d/2), and exiting children fade in d/6.
        int d = ScaledSizes.scaled300Fifth();
        RoundRectDrawable background = new RoundRectDrawable(startColorInt,
                startRadiusInt);
        // Replaces whatever background the end view had. The drawable starts at the captured start
        // values, so the first frame matches the start state.
        endValues.view.setBackground(background);
        Animator backgroundColor = ObjectAnimator.ofArgb(background,
                RoundRectDrawable.COLOR, endColorInt);
        Animator backgroundRadius = ObjectAnimator.ofFloat(background,
                RoundRectDrawable.CORNER_RADIUS, endRadiusInt);
        if (entering) {
            if (endValues.view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) endValues.view;
                // Integer division happens before the float conversion, so a height of 301 gives
                // 100. Each later child starts 1.8 times lower, giving 100, 180 and 324 for three
                // children.
                float start = group.getHeight() / 3;
                for (int i = 0; i < group.getChildCount(); i++) {
                    View v = group.getChildAt(i);
                    v.setTranslationY(start);
                    v.setAlpha(0f);
                    // These view animators start right away and are not part of the returned set,
                    // so they run on their own clock rather than being paused or reversed with the
                    // transition.
                    v.animate().alpha(1f).translationY(0)
                            .setDuration(d / 2).setStartDelay(d / 2)
                            .setInterpolator(AnimationUtils.loadInterpolator(group.getContext(),
                                    android.R.interpolator.fast_out_slow_in)).start();
                    start *= 1.8f;
                }
            }
        } else {
            if (endValues.view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) endValues.view;
                for (int i = 0; i < group.getChildCount(); i++) {
                    View v = group.getChildAt(i);
                    // Each child fades out while moving down 33 pixels.
                    v.animate().alpha(0f).translationY(33)
                            .setDuration(d / 6)
                            .setInterpolator(AnimationUtils.loadInterpolator(group.getContext(),
                                    android.R.interpolator.fast_out_linear_in)).start();
                }
            }
        }
        AnimatorSet transition = new AnimatorSet();
        transition.playTogether(changeBounds, backgroundRadius, backgroundColor);
        // setDuration on the set overrides the durations of all three animators, including the one
        // ChangeBounds built.
        transition.setDuration(d);
        transition.setInterpolator(AnimationUtils.loadInterpolator(sceneRoot.getContext(),
                android.R.interpolator.fast_out_slow_in));
        if (entering) {
            // Only the entering transition sets the elevation; the return transition leaves it as
            // it is.
            restoreElevation(transition);
        }
        return transition;
    }

    private void restoreElevation(AnimatorSet transition) {
        transition.addListener(new AnimatorEndListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // getTargets lists the views added with addTarget; each non-null one gets the
                // value of DisplayUtil.dpToPx(4) as its elevation.
                for (View v : getTargets()) {
                    if (v == null) continue;
                    v.setElevation(DisplayUtil.dpToPx(4));
                }
            }
        });
    }

    public void setEndColor(int endColor) {
        this.endColor = endColor;
    }

    public void setEndRadius(int endRadius) {
        this.endRadius = endRadius;
    }

    public void setStartColor(int startColor) {
        this.startColor = startColor;
    }

    public void setStartRadius(int startRadius) {
        this.startRadius = startRadius;
    }

    public void setEntering(boolean entering) {
        this.entering = entering;
    }
}
