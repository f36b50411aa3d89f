/*
 * Rotates one view between -90 degrees (hidden) and 0 degrees (shown) around a pivot set after its
 * first layout, and after each hide gives an optional anchor view a short swing. The constructor
 * builds one show and one hide ObjectAnimator up front; toggle, show and hide only start them.
 * Their listeners own the shared state: state becomes ANIMATING when either starts and SHOWN or
 * HIDDEN when it ends, while showRunning and hideRunning stop the same animator from being started
 * twice. All timings derive from one duration: the hide takes 0.46667 of it, the anchor swing
 * 0.53333, and onAnchorReady is posted 0.46667 into the show.
 */
package com.privetra.fui.bz.setting.animation;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.graphics.Point;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;

import com.privetra.common.graphics.ScaledSizes;
import com.privetra.common.graphics.TimingHandler;

/**
 * Rotation-based expand/collapse animation controller.
 */
public class RotateToggleAnimator {

    /**
     * Optional; when null, no anchor pivot is set and no swing runs after a hide.
     */
    private final View anchorView;
    private final View rotatingView;

    /**
     * Show length in ms; the hide, the anchor swing and the onAnchorReady delay are all fractions
     * of it.
     */
    private final long duration;
    private final long startDelay;
    private final TimeInterpolator interpolator;

    private final ToggleListener listener;
    private final boolean enabled;

    /**
     * Values for state; while it is ANIMATING, toggle() does nothing.
     */
    private static final int SHOWN = 1;
    private static final int HIDDEN = 2;
    private static final int ANIMATING = 3;

    /**
     * Starts as HIDDEN with startHidden, so the first toggle() runs the show animation from -90
     * degrees; otherwise as SHOWN, so it hides.
     */
    private int state;
    /**
     * True from the show animator's start to its end, so show() cannot restart it mid-run;
     * hideRunning does the same for hide().
     */
    private boolean showRunning;
    private boolean hideRunning;
    private final ObjectAnimator showAnimator;
    private final ObjectAnimator hideAnimator;

    private RotateToggleAnimator(final Builder builder) {
        this.anchorView = builder.anchorView;
        this.listener = builder.listener;
        this.rotatingView = builder.rotatingView;
        // A duration of zero or less falls back to ScaledSizes.scaled625().
        this.duration = builder.duration > 0 ? builder.duration : ScaledSizes.scaled625();
        this.startDelay = builder.startDelay;
        this.enabled = builder.enabled;

        // Without a given interpolator the show uses PiecewiseInterpolator's settling bounce.
        if (builder.interpolator == null) {
            this.interpolator = new PiecewiseInterpolator();
        } else {
            this.interpolator = builder.interpolator;
        }

        // Each call registers a one-shot layout listener, so the pivots are applied after the
        // views' first layout pass rather than here.
        setAnchorPivot(builder.anchorPivot);
        setRotatingPivot(builder.rotatingPivot);
        // Both animators are created once and reused by every later show() and hide().
        this.showAnimator = createShowAnimator();
        this.hideAnimator = createHideAnimator();

        state = builder.startHidden ? HIDDEN : SHOWN;
        // The -90 degrees matches where a hide leaves the view, so the first show starts from the
        // same place as any later one.
        if (builder.startHidden) {
            rotatingView.setRotation(-90f);
            rotatingView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Returns false and starts nothing while either animator runs, because state is then
     * ANIMATING.
     */
    public boolean toggle() {
        switch (state) {
            case HIDDEN:
                show();
                return true;
            case SHOWN:
                hide();
                return true;
            default:
                return false;
        }
    }

    /**
     * Returns true only when it actually starts the show animator, which needs state HIDDEN; a
     * repeat call during the run sees showRunning or ANIMATING and returns false.
     */
    public boolean show() {
        if (showRunning) {
            return false;
        }
        if (state == HIDDEN) {
            showAnimator.start();
            return true;
        }
        return false;
    }

    public boolean hide() {
        if (hideRunning) {
            return false;
        }
        if (state == SHOWN) {
            hideAnimator.start();
            return true;
        }
        return false;
    }

    /**
     * The listener removes itself on its first callback, so the anchor pivot is set once, after
     * the anchor's first layout; a null anchor registers nothing.
     */
    private void setAnchorPivot(final Point anchorPivot) {
        if (anchorView != null) {
            anchorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // removeOnGlobalLayoutListener exists from API 16; older releases only offer
                    // the deprecated removeGlobalOnLayoutListener.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        anchorView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        anchorView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                    anchorView.setPivotX(anchorPivot.x);
                    anchorView.setPivotY(anchorPivot.y);
                }
            });
        }
    }

    /**
     * Same one-shot pattern for the rotating view, which is used here without a null check.
     */
    private void setRotatingPivot(final Point rotatingPivot) {
        rotatingView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    rotatingView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    rotatingView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
                rotatingView.setPivotX(rotatingPivot.x);
                rotatingView.setPivotY(rotatingPivot.y);
            }
        });
    }

    private ObjectAnimator createShowAnimator() {
        ObjectAnimator showAnim = applyStartDelay(ObjectAnimator.ofFloat(rotatingView, "rotation", -90f, 0f));
        showAnim.setInterpolator(interpolator);
        showAnim.setDuration(duration);
        // Each show animator gets its own TimingHandler for the delayed onAnchorReady post.
        final TimingHandler timer = new TimingHandler();
        showAnim.addListener(new Animator.AnimatorListener() {
            private void scheduleAnchorReady(final ObjectAnimator animator) {
                // With the default PiecewiseInterpolator, 0.46667 of the time is where the curve
                // first reaches 1, so the view first touches 0 degrees when this fires; a 600 ms
                // duration posts after 280 ms.
                timer.postDelayed(() -> onDelayedEnd(animator), (int) (duration * 0.46667f));
            }

            private void onDelayedEnd(final ObjectAnimator animator) {
                if (listener != null) {
                    // onAnchorReady fires only if the show animator is still running when the delay
                    // expires.
                    if (animator != null && animator.isRunning()) {
                        listener.onAnchorReady();
                    }
                }
            }

            @Override
            public void onAnimationStart(Animator animation) {
                // ANIMATING is set before the listener is told, so a toggle() call from inside
                // onStartShow returns false.
                showRunning = true;
                state = ANIMATING;
                if (listener != null) {
                    scheduleAnchorReady(showAnim);
                }
                if (listener != null) {
                    listener.onStartShow();
                }
                // Visibility is restored here because a hide leaves the view GONE and startHidden
                // leaves it INVISIBLE.
                rotatingView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Flags are cleared before onShown, so the listener may call hide() from inside
                // it.
                showRunning = false;
                state = SHOWN;
                if (listener != null) {
                    listener.onShown();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        return showAnim;
    }

    private ObjectAnimator createHideAnimator() {
        ObjectAnimator animator = applyStartDelay(ObjectAnimator.ofFloat(rotatingView, "rotation", 0f, -90f));
        // Runs the rotation backwards in 0.46667 of the duration, 280 ms for 600 ms; no
        // interpolator is set, so ValueAnimator's default one applies.
        animator.setDuration((long) (duration * 0.46667f));
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                hideRunning = true;
                state = ANIMATING;
                rotatingView.setVisibility(View.VISIBLE);
                if (listener != null) {
                    listener.onStartHide();
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // GONE rather than INVISIBLE, so the view takes no layout space until the next
                // show.
                hideRunning = false;
                state = HIDDEN;
                rotatingView.setVisibility(View.GONE);

                // The anchor swing starts before onHidden is delivered.
                animateAnchorRotation();

                if (listener != null) {
                    listener.onHidden();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        return animator;
    }

    private void animateAnchorRotation() {
        if (anchorView == null) {
            return;
        }
        // Rotation is 3 times SwingInterpolator's output: about 3, then -1, then +1 degrees before
        // settling at 0, over 0.53333 of the duration, 319 ms for 600 ms after the cast truncates.
        ObjectAnimator animator = ObjectAnimator.ofFloat(anchorView, "rotation", 0f, 3f);
        animator.setDuration((long) (duration * 0.53332996f));
        animator.setInterpolator(new SwingInterpolator());
        animator.start();
    }

    /**
     * Used for the show and hide animators only; the anchor swing starts without a delay.
     */
    private ObjectAnimator applyStartDelay(ObjectAnimator animator) {
        animator.setStartDelay(startDelay);
        return animator;
    }

    /**
     * Show curve in three quadratic pieces that meet at value 1: rises as 4.592·t² to 1.0 at
     * t=0.46667, dips to about 0.956 at t=0.6 and is back at 1.0 at t=0.73333, then dips to about
     * 0.989 near t=0.866 and ends at exactly 1.0 at t=1.
     */
    private static class PiecewiseInterpolator implements TimeInterpolator {

        @Override
        public float getInterpolation(float input) {
            if (input < 0.46667f) {
                return curveStart(input);
            } else if (input < 0.73333f) {
                return curveMid(input);
            }
            return curveEnd(input);
        }

        private float curveStart(final float input) {
            return 4.592f * input * input;
        }

        private float curveMid(final float input) {
            return 2.5f * input * input - 3.0f * input + 1.85556f;
        }

        private float curveEnd(final float input) {
            return 0.625f * input * input - 1.083f * input + 1.458f;
        }
    }

    /**
     * Starts and ends at 0: peaks at 1.0 at t=0.1875, back to 0 at t=0.375, down to -0.333 at
     * t=0.5, 0 at t=0.625, up to 0.333 at t=0.8125, and 0 at t=1.
     */
    private static class SwingInterpolator implements TimeInterpolator {

        @Override
        public float getInterpolation(float input) {
            if (input < 0.375f) {
                return -28.4444f * input * input + 10.66667f * input;
            } else if (input < 0.625f) {
                return 21.33312f * input * input - 21.33312f * input + 4.99995f;
            }
            return -9.481481f * input * input + 15.40741f * input - 5.925926f;
        }
    }

    /**
     * Only the rotating view and the two pivots go through the constructor; the rotating pivot,
     * and the anchor pivot when an anchor view is set, are dereferenced later in the layout
     * listeners, so they must be non-null.
     */
    public static class Builder {
        private View anchorView;
        private ToggleListener listener;
        private Point anchorPivot;
        private Point rotatingPivot;
        private final View rotatingView;
        private long duration;
        private long startDelay;
        private boolean enabled;
        private TimeInterpolator interpolator;
        private boolean startHidden;

        public Builder(final View rotatingView, final Point anchorPivot, final Point rotatingPivot) {
            this.rotatingView = rotatingView;
            this.anchorPivot = anchorPivot;
            this.rotatingPivot = rotatingPivot;
        }

        public Builder setAnchorView(final View anchorView) {
            this.anchorView = anchorView;
            return this;
        }

        public Builder setListener(final ToggleListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Applies to both the show and the hide animator.
         */
        public Builder setStartDelay(final long startDelayMillis) {
            this.startDelay = startDelayMillis;
            return this;
        }

        public Builder setStartHidden(final boolean startHidden) {
            this.startHidden = startHidden;
            return this;
        }

        public RotateToggleAnimator build() {
            return new RotateToggleAnimator(this);
        }
    }

}
