/*
 * Shows two first-run hint popups one after the other over MainView, after a short scale
 * animation, and lets callers close them. run() starts the animation if the activity is alive.
 * When the animation ends, the photo-scale hint appears, and dismissing that popup posts the
 * frame-scale hint. Two message kinds on one handler act as timed guards: a dismiss message queued
 * at construction and a hide message queued each time a popup is shown. While either guard is
 * still queued, dismissHint takes the call but closes nothing.
 */
package com.privetra.fui.editor.main;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.Message;
import android.widget.PopupWindow;

import com.privetra.common.graphics.ScaledSizes;
import com.privetra.common.graphics.TimingHandler;
import com.privetra.common.graphics.WeakCallbackHandler;
import com.privetra.common.util.ActivityUtils;
import com.privetra.common.widget2.AnimatorEndListener;
import com.privetra.fui.R;
import com.privetra.fui.utils.PopupHelper;

public class HintPopupController implements Runnable {

    private final int hideMessage = 1;
    private final int dismissMessage = 2;

    private Activity activity;
    private MainView mainView;
    private PopupWindow popupWindow;
    private TimingHandler handler;

    HintPopupController(Activity activity, MainView mainView, int delay) {
        this.activity = activity;
        this.mainView = mainView;
        this.handler = new WeakCallbackHandler(activity, this::handleMessage);
        // The start-up guard lasts one scaled second plus the caller's delay, counted from
        // construction rather than from run().
        scheduleDismiss(ScaledSizes.scaled1000Second() + delay);
    }

    /**
     * Receiving a guard message removes any other queued copies of that kind. Once none remain,
     * hasDismissPending or hasHidePending report false and dismissHint can act again.
     */
    private void handleMessage(Context context, Message msg) {
        switch (msg.what) {
            case dismissMessage: {
                cancelDismiss();
                break;
            }
            case hideMessage: {
                cancelHide();
                break;
            }
        }
    }

    private static void setAnimatingFor(MainView view, int delay) {
        view.setAnimating(true);
        // The view stays marked animating 200 ms longer than the given delay, a margin past the
        // animator's own duration.
        view.postDelayed(() -> stopAnimating(view), delay + 200);
    }

    private static void stopAnimating(MainView mainView) {
        mainView.setAnimating(false);
    }

    private PopupWindow buildPhotoHint() {
        return buildHint(mainView.getPhotoScaleHintPosition(), R.string.first_hint_scale_photo);
    }

    private PopupWindow buildFrameHint() {
        return buildHint(mainView.getFrameScaleHintPosition(), R.string.first_hint_scale_frame);
    }

    private PopupWindow buildHint(Point anchor, int stringId) {
        // Every hint is shown for scaled5000Second with colour index 2, at the anchor point
        // MainView reports for it.
        return showPopup(ScaledSizes.scaled5000Second(), stringId, 2, anchor.x, anchor.y);
    }

    private void showPhotoHint(TimingHandler handler1) {
        popupWindow = buildPhotoHint();
        if (popupWindow == null) {
            return;
        }
        // However the photo hint goes away, the frame hint follows. If building the photo hint
        // returned null, no listener is set and neither hint is shown.
        popupWindow.setOnDismissListener(() -> scheduleFrameHint(handler1));
    }

    private void scheduleFrameHint(TimingHandler handler1) {
        // The old hide guard is cleared first. The frame hint then appears scaled200Seventh later
        // on the same handler, and showPopup queues its own guard.
        cancelHide();
        handler1.postDelayed(this::showFrameHint, ScaledSizes.scaled200Seventh());
    }

    private void showFrameHint() {
        popupWindow = buildFrameHint();
        if (popupWindow == null) {
            return;
        }
        // The frame hint is the last in the chain; its dismissal only clears the hide guard.
        popupWindow.setOnDismissListener(this::onFrameHintDismissed);
    }

    private void onFrameHintDismissed() {
        cancelHide();
    }

    private Animator.AnimatorListener createAnimationListener() {
        return new AnimatorEndListener() {
            @Override
            public void onAnimationEnd(Animator animator) {
                showPhotoHint(handler);
            }
        };
    }

    private PopupWindow showPopup(long duration, int stringId, int colorIndex, int x, int y) {
        // The 2000 ms hide guard is queued before the popup is built, so it is queued even when
        // PopupHelper returns null.
        scheduleHide();
        return PopupHelper.showHint(activity, mainView, duration, stringId, colorIndex, x, y);
    }

    private void cancelDismiss() {
        handler.removeMessages(dismissMessage);
    }

    private void scheduleDismiss(int delay) {
        handler.sendEmptyMessageDelayed(dismissMessage, delay);
    }

    private boolean hasDismissPending() {
        return handler.hasMessages(dismissMessage);
    }

    private void scheduleHide() {
        handler.sendEmptyMessageDelayed(hideMessage, 2000L);
    }

    private void cancelHide() {
        handler.removeMessages(hideMessage);
    }

    private boolean hasHidePending() {
        return handler.hasMessages(hideMessage);
    }

    private void startAnimation() {
        // The view's hint scale goes from 1 down to 0.9 and then to 10/9, with each value passed
        // to MainView's updater.
        ValueAnimator scaleAnimator = ValueAnimator.ofFloat(1, 0.9f, 10 / 9f)
                .setDuration(ScaledSizes.scaled1000Second());
        scaleAnimator.addUpdateListener(mainView.getHintScaleUpdater());
        scaleAnimator.addListener(createAnimationListener());
        setAnimatingFor(mainView, ScaledSizes.scaled1000Second());
        scaleAnimator.start();
    }

    @Override
    public void run() {
        // Does nothing unless ActivityUtils.isAlive accepts the activity.
        if (!ActivityUtils.isAlive(activity)) {
            return;
        }
        startAnimation();
    }

    /**
     * Returns true when the hint takes the call: during the start-up guard, during a popup's 2000
     * ms hide guard, or when it closes the showing popup. It returns false only when no popup is
     * showing and no start-up guard is queued. Example: a call 1 s after a popup appears returns
     * true and leaves it open; a call at 3 s dismisses it, which for the photo hint posts the
     * frame hint.
     */
    boolean dismissHint() {
        if (hasDismissPending()) {
            return true;
        }
        if (popupWindow != null && popupWindow.isShowing()) {
            if (hasHidePending()) {
                return true;
            }
            popupWindow.dismiss();
            return true;
        }
        return false;
    }
}
