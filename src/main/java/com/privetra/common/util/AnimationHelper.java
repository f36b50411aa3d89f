/*
 * Static helpers that either start view and window animations or build animators for callers to
 * start. Activity transitions pair a fade resource with a no-op one. XML view animations go
 * through loadScaledAnimation, which multiplies their duration by ScaledSizes.scale. The alpha and
 * translation animators share an accelerate-decelerate interpolator and a scaled duration, and
 * they return null when asked to hide a detached view, so callers must handle null and hide the
 * view themselves. slideBottomItem takes its context from ContextHolder, so
 * ContextHolder.setContext must have run first.
 */
package com.privetra.common.util;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.util.Property;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import androidx.core.view.ViewCompat;

import com.privetra.common.R;
import com.privetra.common.graphics.DecayCosineInterpolator;
import com.privetra.common.graphics.Durations;
import com.privetra.common.graphics.ScaledSizes;

public class AnimationHelper {

    /**
     * overridePendingTransition applies to the transition just requested, so call this right after
     * startActivity or finish; the new window fades in over an old one that stays still.
     */
    public static void fadeInActivity(Activity activity) {
        activity.overridePendingTransition(R.anim.alpha_show, R.anim.no_animation);
    }

    /**
     * The outgoing window fades out over an incoming window that does not move.
     */
    public static void fadeOutActivity(Activity activity) {
        activity.overridePendingTransition(R.anim.no_animation, R.anim.alpha_hide);
    }

    /**
     * The sign of scrollTime picks the direction (positive left, negative right). Its magnitude is
     * compared to the clock as a time in ms: once more than bottomItemLeftRightDuration has passed
     * since it, nothing plays.
     */
    public static void slideBottomItem(View ivMenu, long scrollTime) {
        if (System.currentTimeMillis() - Math.abs(scrollTime) > Durations.bottomItemLeftRightDuration) {
            return;
        }
        Animation imgLeft = loadScaledAnimation(ContextHolder.getContext(), scrollTime > 0 ? R.anim.bottom_item_left : R.anim.bottom_item_right);
        // clearAnimation cancels a slide that is still running, so the new slide starts from the
        // view's rest state instead of stacking on the old one.
        ivMenu.clearAnimation();
        ivMenu.startAnimation(imgLeft);
    }

    /**
     * A running Animatable is stopped before start, so each call replays from the first frame. A
     * null view or a drawable that is not Animatable is ignored silently.
     */
    public static void restartDrawableAnimation(ImageView imageView) {
        if (imageView == null) {
            return;
        }
        Drawable drawable = imageView.getDrawable();
        if (!(drawable instanceof Animatable)) {
            return;
        }
        Animatable animatable = (Animatable) drawable;
        if (animatable.isRunning()) {
            animatable.stop();
        }
        animatable.start();
    }

    /**
     * Plays the drawable animation repeatCount times, oneAnime ms apart, by restarting it and
     * posting itself with the count lowered by one. For example, repeatCount 3 starts at 0,
     * oneAnime and 2*oneAnime, then the call with 0 returns. The attach check runs on every step,
     * so detaching the view ends the chain at the next step.
     */
    public static void repeatDrawableAnimation(ImageView icAnim, int oneAnime, int repeatCount) {
        if (icAnim == null || !icAnim.isAttachedToWindow()) {
            return;
        }
        if (repeatCount < 1) {
            return;
        }
        restartDrawableAnimation(icAnim);
        // restart again after one run, until the count is used up
        icAnim.postDelayed(() -> scheduleRepeat(icAnim, oneAnime, repeatCount), oneAnime);
    }

    private static void scheduleRepeat(ImageView icAnim, int oneAnime, int repeatCount) {
        repeatDrawableAnimation(icAnim, oneAnime, repeatCount - 1);
    }

    /**
     * Loads the scale resource with its duration scaled, then replaces whatever interpolator the
     * XML set with a DecayCosineInterpolator.
     */
    public static Animation createScaleAnimation(Context context) {
        Animation animation = loadScaledAnimation(context, R.anim.scale);
        animation.setInterpolator(new DecayCosineInterpolator(0.2, 20));
        return animation;
    }

    public static Animation loadScaledAnimation(Context context, int resId) {
        Animation animation = AnimationUtils.loadAnimation(context, resId);
        // For example, a 300 ms resource with ScaledSizes.scale of 2 runs for 600 ms.
        animation.setDuration(animation.getDuration() * ScaledSizes.scale);
        return animation;
    }

    /**
     * Fades alpha from 0 to 1 to show and from 1 to 0 to hide, and returns the animator unstarted.
     * The start value is set explicitly, so a show always begins fully transparent even if the
     * view was partly visible.
     */
    public static Animator createAlphaAnimator(final boolean show, final View animView) {
        // nothing to animate: the caller hides the view directly
        if (show == false && ViewCompat.isAttachedToWindow(animView) == false) {
            return null;
        }
        final float from = show ? 0 : 1;
        final float to = show ? 1 : 0;
        ObjectAnimator messageAnimator = ObjectAnimator.ofFloat(animView, View.ALPHA, from, to);
        messageAnimator.setDuration(ScaledSizes.scaled200Fourth());
        messageAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        return messageAnimator;
    }

    public static Animator createTranslationYAnimator(final boolean show, final View animView, int translation) {
        // nothing to animate: the caller hides the view directly
        if (show == false && ViewCompat.isAttachedToWindow(animView) == false) {
            return null;
        }
        // With translation 100, a show moves the view from 100 px below its laid-out spot up into
        // place, and a hide moves it back down.
        final float from = show ? translation : 0;
        final float to = show ? 0 : translation;
        return createPropertyAnimator(animView, View.TRANSLATION_Y, from, to);
    }

    public static Animator createTranslationXAnimator(final boolean show, final View animView) {
        // nothing to animate: the caller hides the view directly
        if (show == false && ViewCompat.isAttachedToWindow(animView) == false) {
            return null;
        }
        // A show enters from a full screen width to the right, and a hide exits the same way.
        final float from = show ? DisplayUtil.screenWidth : 0;
        final float to = show ? 0 : DisplayUtil.screenWidth;
        return createPropertyAnimator(animView, View.TRANSLATION_X, from, to);
    }

    private static Animator createPropertyAnimator(final View animView, Property<View, Float> property,
        final float from,
        final float to) {
        ObjectAnimator messageAnimator = ObjectAnimator.ofFloat(animView, property, from, to);
        messageAnimator.setDuration(ScaledSizes.scaled200Fourth());
        messageAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        return messageAnimator;
    }

    /**
     * Swings the view like a bell from its top centre, dying down.
     */
    public static void ring(View view) {
        if (view == null) {
            return;
        }
        view.setPivotX(view.getWidth() / 2f);
        view.setPivotY(0);
        // The keyframes alternate sign with a shrinking amplitude (20, 12, then 6 degrees) and are
        // spread evenly over the duration, ending at 0 so the view settles upright.
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, View.ROTATION, 0, 20, -20, 12, -12, 6, -6, 0);
        animator.setDuration(ScaledSizes.scaled700First());
        animator.start();
    }

    /**
     * Shakes the view sideways count times within duration ms.
     */
    public static void shake(View view, long duration, int count) {
        if (view == null || count < 1) {
            return;
        }
        // The offset is 6 dp converted to pixels, so the shake covers the same visual distance on
        // any screen density.
        float offset = DisplayUtil.dpToPx(6);
        // 0, -o, o, -o, o, ..., 0: count swings to each side, ending at rest
        float[] values = new float[count * 2 + 2];
        // Indexes 0 and count*2+1 keep the array's default 0. For count 2, the six values are 0,
        // -o, o, -o, o, 0.
        for (int i = 1; i <= count * 2; i++) {
            values[i] = i % 2 == 1 ? -offset : offset;
        }
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, View.TRANSLATION_X, values);
        // The duration covers the whole sequence, and each of the 2*count+1 segments gets an equal
        // share; for count 2 and 500 ms, each of the five segments takes 100 ms.
        animator.setDuration(duration);
        animator.start();
    }
}
