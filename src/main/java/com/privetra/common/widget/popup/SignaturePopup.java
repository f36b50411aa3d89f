/*
 * Shows a signature panel in a full-width popup that is neither focusable nor outside-touchable
 * and is set to work with the input method. The mode chooses a fade (1), a Y slide by the window
 * height (2), or no animation; resizeTo sets that height with a 160dp floor. When a show animation
 * ends, the panel's refreshEvents runs, and when a hide animation ends, the window closes. The
 * animating flag drops show and dismiss calls in between, and the remaining public methods forward
 * binding, label and signature actions to the panel.
 */
package com.privetra.common.widget.popup;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.privetra.common.util.AnimationHelper;
import com.privetra.common.util.DisplayUtil;
import com.privetra.common.widget2.AnimatorEndListener;
import com.privetra.fui.bz.contract.StateStore;
import com.privetra.fui.editor.main.bottom.SignaturePanel;
import com.privetra.saving.SavingSignatureX;
import com.privetra.share.AnchoredPopup;

public class SignaturePopup extends AnchoredPopup {

    private final int mode;
    // Set while a show or hide animation is running
    private boolean animating;
    private final SignaturePanel contentView;

    public SignaturePopup(Context context, int mode) {
        this.mode = mode;
        contentView = new SignaturePanel(context);
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(false);
        setOutsideTouchable(false);
        // INPUT_METHOD_NEEDED lets the popup work with the input method even though it is not
        // focusable.
        setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public void show(View anchor) {
        showAtOffset(anchor, 4, 0, 0, false);
    }

    public void resizeTo(int adjustedWidth, int adjustedHeight) {
        // On a 3x screen the 160dp floor is 480px, so a height of 200 becomes 480; the width stays
        // MATCH_PARENT whatever adjustedWidth is.
        int height = Math.max(DisplayUtil.dpToPx(160), adjustedHeight);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(height);
    }

    @Override
    public void showAtOffset(View anchor, int anchorPosition, int xOffset, int yOffset, boolean needsReverseAnimation) {
        if (animating) return;

        super.showAtOffset(anchor, anchorPosition, xOffset, yOffset, needsReverseAnimation);
        // With a mode other than 1 or 2, or a null animator, no end callback runs, so
        // refreshEvents is not called for that show.
        animateByMode(true, mode);
    }

    @Override
    public void dismiss() {
        if (animating) return;

        // A true result defers the parent dismiss to the animator's end callback.
        if (!animateByMode(false, mode)) {
            super.dismiss();
        }
    }

    private boolean animateByMode(boolean show, int mode) {
        switch (mode) {
            case 1:
                return animateDefault(show);
            case 2:
                return animateWithHeight(show);
        }

        return false;
    }

    private boolean animateDefault(boolean show) {
        Animator animator = AnimationHelper.createAlphaAnimator(show, getContentView());
        return runAnimation(show, animator);
    }

    private boolean animateWithHeight(boolean show) {
        // Uses the height set by resizeTo; before that the window height is WRAP_CONTENT rather
        // than pixels.
        Animator animator = AnimationHelper.createTranslationYAnimator(show, getContentView(), getHeight());
        return runAnimation(show, animator);
    }

    // Returns false when no animator is available, so the caller dismisses directly
    private boolean runAnimation(boolean show, Animator animator) {
        if (animator == null) return false;

        animator.addListener(new AnimatorEndListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                animating = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!show) {
                    // Qualified super call, because dismiss() would meet the still-set animating
                    // guard.
                    SignaturePopup.super.dismiss();
                } else {
                    // Runs only once a show animation has finished and the content is fully in
                    // place.
                    contentView.refreshEvents();
                }
                animating = false;
            }
        });
        animator.start();
        return true;
    }

    public void bindListener(StateStore stateStore, boolean isGlobal) {
        // Forwards the store and global flag to the panel; the popup keeps neither.
        contentView.bindListener(stateStore, isGlobal);
    }

    public void toggleLabel() {
        contentView.toggleLabel();
    }

    public long getCurrentId() {
        // The id comes straight from the panel.
        return contentView.getCurrentId();
    }

    public void clearSignature() {
        contentView.clearSignature();
    }

    public void setSignature(SavingSignatureX savingSignature) {
        contentView.showSignature(savingSignature);
    }
}
