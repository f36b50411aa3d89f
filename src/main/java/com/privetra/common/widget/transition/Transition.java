package com.privetra.common.widget.transition;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.privetra.common.widget2.AnimatorEndListener;

/**
 * A page transition kept under a tag between two screens. The first screen registers its view
 * (fromScene().attach or prepare().capture), which is pictured at once. The next screen names the
 * view to run over (toScene().attach, or a hook factory on the holder) and starts the run: an
 * overlay on the window shows the holder's view (the picture, or whatever the prepare listener or
 * hook put in its place) and drives it from progress 0 to 1 while the real page is hidden.
 * reverse() plays the same run back from 1 to 0.
 */
public class Transition {

    /**
     * One end of the transition; attach names its view.
     */
    public class Scene {
        private final boolean source;

        Scene(boolean source) {
            this.source = source;
        }

        public Transition attach(View view, PrepareListener listener) {
            if (source) {
                holder = new TransitionHolder(view);
                holder.startSnapshot();
            } else {
                sceneRoot = view;
                prepareListener = listener;
            }
            return Transition.this;
        }

        public Transition capture(View view, PrepareListener listener) {
            return attach(view, listener);
        }
    }

    private final String tag;
    private TransitionHolder holder;
    private View sceneRoot;
    private PrepareListener prepareListener;
    private TransitionCallback callback;
    private int duration = 700;
    private ValueAnimator animator;
    private FrameLayout overlay;
    private View hiddenPage;
    private boolean prepared;

    public Transition(String tag) {
        this.tag = tag;
    }

    /**
     * Forgets both scenes, the callback and any run, so the tag can be used again.
     */
    public void reset() {
        if (animator != null) {
            animator.cancel();
        }
        removeOverlay();
        holder = null;
        sceneRoot = null;
        prepareListener = null;
        callback = null;
        prepared = false;
    }

    public Scene fromScene() {
        return new Scene(true);
    }

    public Scene toScene() {
        return new Scene(false);
    }

    public Scene prepare() {
        return new Scene(true);
    }

    public TransitionHolder getHolder() {
        return holder;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setCallback(TransitionCallback callback) {
        this.callback = callback;
    }

    public void start() {
        run(false);
    }

    /**
     * Plays the run back; without a registered source there is nothing to play.
     */
    public void reverse() {
        if (holder == null) {
            throw new IllegalStateException("No scene registered for " + tag);
        }
        run(true);
    }

    /**
     * The holder that moves: the hook factory's holder when there is one, else the source's.
     */
    private TransitionHolder movingHolder() {
        return holder.getParent() != null ? holder.getParent() : holder;
    }

    private View pageView() {
        if (holder.getParent() != null) {
            return holder.getParent().getSourceView();
        }
        return sceneRoot;
    }

    private void run(final boolean reverse) {
        if (holder == null || pageView() == null) {
            return;
        }
        if (animator != null) {
            animator.cancel();
        }
        final TransitionHolder moving = movingHolder();
        showOverlay(moving);
        if (!prepared) {
            prepared = true;
            if (holder.getParent() != null && holder.hookFactory != null) {
                holder.hookFactory.onPrepare(moving);
            } else if (prepareListener != null) {
                prepareListener.onPrepare(moving);
            }
            if (moving.hook instanceof View && moving.getTransitionView() != moving.hook) {
                moving.replaceView(moving.hook);
            }
        }
        moving.start();
        if (callback != null) {
            callback.onStateChange(this, reverse);
        }
        final long startTime = SystemClock.uptimeMillis();
        animator = reverse ? ValueAnimator.ofFloat(1f, 0f) : ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(duration);
        animator.addUpdateListener(animation -> {
            float progress = (float) animation.getAnimatedValue();
            moving.update(SystemClock.uptimeMillis() - startTime, progress);
            if (callback != null) {
                callback.onProgress(this, reverse, progress);
            }
        });
        animator.addListener(new AnimatorEndListener() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (cancelled) {
                    return;
                }
                // A played-back run is the last one, so its pictures can go.
                moving.stop(reverse);
                removeOverlay();
                if (callback != null) {
                    callback.onTransitionEnd(Transition.this, reverse);
                    callback.onFinish(reverse);
                }
            }
        });
        animator.start();
    }

    /**
     * Lays the overlay on the page's window: the source picture under the moving holder's view.
     */
    private void showOverlay(TransitionHolder moving) {
        View page = pageView();
        View content = page.getRootView().findViewById(android.R.id.content);
        ViewGroup window = content != null && content.getParent() instanceof ViewGroup
                ? (ViewGroup) content.getParent() : (ViewGroup) page.getRootView();
        removeOverlay();
        overlay = new FrameLayout(page.getContext());
        window.addView(overlay, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        if (moving != holder) {
            addHolderView(holder);
        }
        addHolderView(moving);
        hiddenPage = content != null ? content : page;
        hiddenPage.setVisibility(View.INVISIBLE);
    }

    private void addHolderView(TransitionHolder target) {
        View view = target.getTransitionView();
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        View source = target.getSourceView();
        overlay.addView(view, new ViewGroup.LayoutParams(Math.max(source.getWidth(), source.getMeasuredWidth()),
                Math.max(source.getHeight(), source.getMeasuredHeight())));
        int[] offset = new int[2];
        overlay.getLocationInWindow(offset);
        target.updateOffset(offset);
    }

    private void removeOverlay() {
        if (overlay != null) {
            overlay.removeAllViews();
            if (overlay.getParent() != null) {
                ((ViewGroup) overlay.getParent()).removeView(overlay);
            }
            overlay = null;
        }
        if (hiddenPage != null) {
            hiddenPage.setVisibility(View.VISIBLE);
            hiddenPage = null;
        }
    }
}
