/*
 * Full-width popup showing a SharePanel, with an optional dimmed background. Show and hide can be
 * animated with a fade (type 1) or a slide (type 2). The dismissing flag is true from the start to
 * the end of any animation, and while it is set, show, dismiss and item taps are ignored. A tapped
 * item first dismisses the popup, and the choice reaches the caller's listener from the popup's
 * dismiss listener.
 */
package com.privetra.share;

import android.animation.Animator;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.privetra.common.util.AnimationHelper;
import com.privetra.common.util.ContextHolder;
import com.privetra.common.util.DisplayUtil;
import com.privetra.common.widget2.AnimatorEndListener;

public class SharePopup extends AnchoredPopup {
    private final int animationType;
    private boolean dimBackground;
    private final SharePanel panel;
    private boolean dismissing;

    public SharePopup(boolean dimBackground, int animationType, int itemTag) {
        super();
        this.animationType = animationType;
        this.dimBackground = dimBackground;
        this.panel = new SharePanel(ContextHolder.getContext());
        setContentView(this.panel);
        this.panel.setItemTag(itemTag);
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        setOutsideTouchable(true);
        // With a non-null background, dimBackground looks for the window root one level further
        // up.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public void setPanelHeight(int height) {
        // Enforces a 160dp minimum; e.g. at density 3, any height under 480px becomes 480px.
        height = Math.max(DisplayUtil.dpToPx(160), height);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(height);
    }

    public void setShareListener(ShareItemListener listener) {
        // Set this again after each show, because SharePanel drops its listener on detach.
        this.panel.setShareItemListener(shareType -> dismissThen(listener, shareType));
    }

    private void dismissThen(ShareItemListener listener, int shareType) {
        if (dismissing) {
            return;
        }
        dismiss();
        // When a hide animation runs, dismiss() returns before the window closes, so this listener
        // fires at the end of the animation.
        setOnDismissListener(() -> notifyShareItem(listener, shareType));
    }

    private void notifyShareItem(ShareItemListener listener, int shareType) {
        // Cleared first so that a later dismissal does not repeat this choice.
        setOnDismissListener(null);
        listener.onShareItemClicked(shareType);
    }

    @Override
    public void showAtOffset(View anchor, int vGravity, int hGravity, int xOff, int yOff,
                             boolean clipToScreen) {
        if (dismissing) {
            return;
        }
        super.showAtOffset(anchor, vGravity, hGravity, xOff, yOff, clipToScreen);
        animateByType(true, animationType);
        // Dimming comes after the show because it edits the layout params of the window once it is
        // attached.
        if (dimBackground) {
            AnchoredPopup.dimBackground(this, 0.3f);
        }
    }

    @Override
    public void dismiss() {
        if (dismissing) {
            return;
        }
        boolean handle = animateByType(false, animationType);
        // No animation for this type, or no animator created, means the popup closes at once.
        if (!handle) {
            super.dismiss();
        }
    }

    private boolean animateByType(boolean showOrHide, int type) {
        switch (type) {
            case 1:
                return animateFade(showOrHide);
            case 2:
                return animateSlide(showOrHide);
        }
        return false;
    }

    private boolean animateFade(boolean showOrHide) {
        Animator animator = AnimationHelper.createAlphaAnimator(showOrHide, getContentView());
        return runAnimator(showOrHide, animator);
    }

    private boolean animateSlide(boolean showOrHide) {
        Animator animator = AnimationHelper.createTranslationYAnimator(showOrHide,
                getContentView(), panel.getHeight());
        return runAnimator(showOrHide, animator);
    }

    private boolean runAnimator(boolean closeAfter, Animator animator) {
        if (animator == null) {
            return false;
        }
        animator.addListener(new AnimatorEndListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                SharePopup.this.dismissing = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // closeAfter is false for a hide animation. Calling the superclass dismiss closes
                // the window without re-entering this class's dismiss, which would start another
                // animation.
                if (closeAfter == false) {
                    SharePopup.super.dismiss();
                }
                SharePopup.this.dismissing = false;
            }

        });
        animator.start();
        return true;
    }
}
