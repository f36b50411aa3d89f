/*
 * Shows a full-width, wrap-height popup whose content slides along X when shown and slides back
 * out on dismiss. Both showAtOffset and dismiss go through animate, which builds the animator and
 * sets the animating flag from its listener. While that flag is set, further show and dismiss
 * calls are dropped, and dismissNow closes at once without any animation.
 */
package com.privetra.common.widget.popup;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.privetra.common.util.AnimationHelper;
import com.privetra.common.widget2.AnimatorEndListener;
import com.privetra.fui.R;
import com.privetra.share.AnchoredPopup;

public class BottomMenuPopup extends AnchoredPopup {

    // Set while a show or hide animation is running
    private boolean animating;

    public BottomMenuPopup(Context context) {
        // Inflated with a null parent, so the root's own layout params are not applied; the size
        // comes from the setWidth and setHeight calls below.
        View root = LayoutInflater.from(context).inflate(R.layout.bottom_menu_root, null);
        setContentView(root);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public LinearLayout getMenuWrapper() {
        // Looks the wrapper up in the content view on every call rather than caching it.
        return (LinearLayout)getContentView().findViewById(R.id.bottom_menu_wrapper);
    }

    @Override
    public void showAtOffset(View anchor, int anchorPosition, int xOffset, int yOffset, boolean needsReverseAnimation) {
        if (animating) return;

        // The window is shown first so the content view is attached before its animation starts.
        super.showAtOffset(anchor, anchorPosition, xOffset, yOffset, needsReverseAnimation);
        animate(true);
    }

    public void dismissNow() {
        // Calls the parent dismiss directly, so it neither animates nor checks the animating flag;
        // it closes even in the middle of an animation.
        super.dismiss();
    }

    @Override
    public void dismiss() {
        if (animating) return;

        // When animate returns true, the real dismiss is deferred to the animator's end callback.
        if (!animate(false)) {
            super.dismiss();
        }
    }

    // Returns false when no animator is available, so the caller dismisses directly
    private boolean animate(final boolean show) {
        Animator animator = AnimationHelper.createTranslationXAnimator(show, getContentView());
        if (animator == null) {
            return false;
        }

        animator.addListener(new AnimatorEndListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                animating = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!show) {
                    // Qualified super call, because a plain dismiss() here would hit the still-set
                    // animating guard and return without closing.
                    BottomMenuPopup.super.dismiss();
                }
                animating = false;
            }
        });
        animator.start();
        return true;
    }
}
