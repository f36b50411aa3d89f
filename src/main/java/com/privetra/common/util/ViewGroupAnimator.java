/*
 * Fades a ViewGroup in and out with AnimationHelper's alpha animator. It sets VISIBLE before a
 * fade-in and GONE only after a fade-out ends, then calls an optional FinishCallback. The shorter
 * overloads fill in a null callback and a ScaledSizes duration. Null or detached groups are
 * ignored, hide skips groups that are not VISIBLE, and every entry point is synchronized on the
 * class.
 */
package com.privetra.common.util;

import android.animation.Animator;
import android.view.View;
import android.view.ViewGroup;

import com.privetra.common.graphics.ScaledSizes;
import com.privetra.common.widget2.AnimatorEndListener;

public class ViewGroupAnimator {
    public static synchronized void toggleVisibility(ViewGroup viewGroup){
        if (viewGroup == null || viewGroup.isAttachedToWindow() == false) {
            return;
        }
        if (viewGroup.getVisibility() == View.VISIBLE) {
            hide(viewGroup);
        } else {
            show(viewGroup);
        }
    }

    public static synchronized void show(ViewGroup viewGroup) {
        show(viewGroup, null);
    }

    public static synchronized void show(ViewGroup viewGroup, final FinishCallback finishCallback) {
        showWithDuration(viewGroup, finishCallback, ScaledSizes.scaled200Fourth());
    }

    public static synchronized void showWithDuration(ViewGroup viewGroup, final FinishCallback finishCallback, int duration) {
        if (viewGroup == null || viewGroup.isAttachedToWindow() == false) {
            return;
        }
        viewGroup.clearAnimation();
        // Visibility is set before the fade, so the group is drawn while its alpha rises from 0.
        viewGroup.setVisibility(View.VISIBLE);
        // createAlphaAnimator returns null only when hiding, so for a show this value is never
        // null.
        Animator animator = AnimationHelper.createAlphaAnimator(true, viewGroup);
        if (finishCallback != null) {
            animator.addListener(new AnimatorEndListener() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    finishCallback.onFinish();
                }
            });
        }
        animator.setDuration(duration);
        animator.start();
    }

    public static synchronized void hide(ViewGroup viewGroup) {
        hide(viewGroup, null);
    }

    public static synchronized void hide(ViewGroup viewGroup, final FinishCallback finishCallback) {
        hide(viewGroup, finishCallback, ScaledSizes.scaled200Fourth(), 0);
    }

    public static synchronized void hide(final ViewGroup viewGroup, final FinishCallback finishCallback,
                                         int duration, final int delay) {
        if (viewGroup == null || viewGroup.isAttachedToWindow() == false) {
            return;
        }
        // A group that is INVISIBLE or GONE is left alone, and the callback is not called.
        if (viewGroup.getVisibility() != View.VISIBLE) {
            return;
        }
        viewGroup.clearAnimation();
        Animator animator = AnimationHelper.createAlphaAnimator(false, viewGroup);
        if (animator == null) {
            viewGroup.setVisibility(View.GONE);
            return;
        }
        animator.setDuration(duration);
        animator.addListener(new AnimatorEndListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // With a delay, the group stays at alpha 0 but still takes up layout space for
                // delay ms before it becomes GONE; the callback fires after that.
                if (delay > 0) {
                    viewGroup.postDelayed(() -> hideAfterDelay(viewGroup, finishCallback), delay);
                } else {
                    finishHide(viewGroup, finishCallback);
                }
            }

            private void hideAfterDelay(ViewGroup viewGroup, FinishCallback finishCallback) {
                finishHide(viewGroup, finishCallback);
            }

            private void finishHide(final ViewGroup viewGroup, final FinishCallback finishCallback) {
                viewGroup.setVisibility(View.GONE);
                if (finishCallback != null) {
                    finishCallback.onFinish();
                }
            }
        });
        animator.start();
    }

    public interface FinishCallback {
        void onFinish();
    }
}
