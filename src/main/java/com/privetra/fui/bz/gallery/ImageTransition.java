/*
 * Animates toView from the bounds of a given view to the bounds of fromView. startAnimation
 * measures both rectangles relative to fromView's origin and widens the start rectangle to
 * fromView's aspect ratio, recording the scale. It then pins toView's pivot to its top-left and
 * moves it to the end position while its scale grows to 1. endListener hears about a normal end,
 * each repeat and a cancel.
 */
package com.privetra.fui.bz.gallery;

import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.privetra.common.graphics.ScaledSizes;

public class ImageTransition {
    /**
     * Shared decelerating interpolator used by animateTo.
     */
    public static final Interpolator DECELERATE = new DecelerateInterpolator();

    private ViewGroup parentView;
    private Animator animator;
    private Rect startRect;
    private float scaleFactor;
    private float lastScale;
    private AnimationEndListener endListener;
    private View fromView;
    private View toView;

    public ImageTransition(View fromView, View toView) {
        this.fromView = fromView;
        this.toView = toView;
    }

    public void startAnimation(View view) {
        parentView = (ViewGroup) view.getParent();

        // Cancels a running animation first; its cancel callback notifies endListener.
        cancelAnimation();

        startRect = new Rect();
        Rect endRect = new Rect();
        Point globalOffset = new Point();

        view.getGlobalVisibleRect(startRect);
        fromView.getGlobalVisibleRect(endRect, globalOffset);
        // Subtracting fromView's global offset puts both rectangles in fromView's local
        // coordinates.
        startRect.offset(-globalOffset.x, -globalOffset.y);
        endRect.offset(-globalOffset.x, -globalOffset.y);

        adjustRect(endRect);

        toView.setVisibility(View.VISIBLE);

        AnimatorSet set = new AnimatorSet();
        set.setDuration(1L);

        // A 1 ms set moves the pivot to the top-left and makes toView opaque, so scaling stays
        // anchored at the x and y being animated.
        set.play(ObjectAnimator.ofFloat(toView, "pivotX", 0f)).with(ObjectAnimator.ofFloat(toView, "pivotY", 0f)).
                with(ObjectAnimator.ofFloat(toView, "alpha", 1f));
        set.start();
        animateTo(toView, startRect, endRect, scaleFactor);

        lastScale = scaleFactor;
    }

    /**
     * Sets scaleFactor as a side effect and grows startRect to the end aspect ratio around its
     * center. For a 100x200 start and a 400x400 end, the end is relatively wider, so scaleFactor
     * is 200/400 = 0.5 and the start grows 50 px on each side to 200x200.
     */
    private void adjustRect(Rect endRect) {
        if ((float) endRect.width() / endRect.height() > (float) startRect.width() / startRect.height()) {
            float newEndWidth = (float) endRect.width() * (scaleFactor = (float) startRect.height() / endRect.height());
            float newStartLeftRight = (newEndWidth - startRect.width()) / 2;

            startRect.left -= newStartLeftRight;
            startRect.right += newStartLeftRight;
        } else {
            float newEndHeight = (float) endRect.height() * (scaleFactor = (float) startRect.width() / endRect.width());
            float newStartTopBottom = (newEndHeight - startRect.height()) / 2;

            startRect.top -= newStartTopBottom;
            startRect.bottom += newStartTopBottom;
        }
    }

    /**
     * Animates x and y from the first rectangle's top-left to the second's, and the scale from
     * autoScaleFactor to 1.
     */
    public void animateTo(final View view, final Rect end, final Rect start, float autoScaleFactor) {
        AnimatorSet set = new AnimatorSet();

        set.play(ObjectAnimator.ofFloat(view, "x", end.left, start.left)).
                with(ObjectAnimator.ofFloat(view, "y", end.top, start.top)).
                with(ObjectAnimator.ofFloat(view, "scaleX", autoScaleFactor, 1f)).
                with(ObjectAnimator.ofFloat(view, "scaleY", autoScaleFactor, 1f));
        set.setDuration(ScaledSizes.scaled200Fifth());
        set.setInterpolator(ImageTransition.DECELERATE);
        set.addListener(new AnimatorListenerAdapter() {
            // After onAnimationCancel, the animator also calls onAnimationEnd; this flag stops the
            // listener from being notified twice.
            private boolean cancelled;

            @Override
            public void onAnimationRepeat(Animator animation) {
                if (endListener != null) {
                    endListener.onAnimationEnd();
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animator = null;
                if (endListener != null && !cancelled) {
                    endListener.onAnimationEnd();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                animator = null;
                cancelled = true;
                if (endListener != null) {
                    endListener.onAnimationEnd();
                }
            }
        });
        set.start();

        animator = set;
    }

    /**
     * Does nothing when no animation is running, because the end and cancel callbacks clear
     * animator.
     */
    public void cancelAnimation() {
        if (animator != null) {
            animator.cancel();
        }
    }

    public void setEndListener(AnimationEndListener endListener) {
        this.endListener = endListener;
    }

    public static interface AnimationEndListener {
        void onAnimationEnd();
    }
}
