/*
 * Shows an order view in a full-width, outside-touchable popup that slides on Y with a -40dp
 * offset when shown and calls dimBackground with 0.3. Order changes reach callers through the
 * view's subject. As in the other popups here, showAtOffset and dismiss are ignored while the
 * animating flag set by the animator listener is true. dismiss defers the real close to the end of
 * the hide animation.
 */
package com.privetra.common.widget.popup;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;

import com.privetra.common.util.AnimationHelper;
import com.privetra.common.util.DisplayUtil;
import com.privetra.common.widget2.AnimatorEndListener;
import com.privetra.fui.bz.social.main.status.OrderView;
import com.privetra.share.AnchoredPopup;

import io.reactivex.subjects.PublishSubject;

public class OrderPopup extends AnchoredPopup {

    // Set while a show or hide animation is running
    private boolean animating;
    private final OrderView orderView;

    public OrderPopup(Context context) {
        orderView = new OrderView(context);
        setContentView(orderView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public PublishSubject<Integer> getOrderChanges() {
        // A PublishSubject delivers only items emitted after a subscriber joins, so subscribe
        // before the user can change the order.
        return orderView.getOrderChangePublisher();
    }

    @Override
    public void showAtOffset(View anchor, int anchorPosition, int xOffset, int yOffset, boolean needsReverseAnimation) {
        if (animating) return;

        super.showAtOffset(anchor, anchorPosition, xOffset, yOffset, needsReverseAnimation);
        animate(true);
        // Runs after the show animation has been started, and also when no animator was created.
        dimBackground(this, 0.3f);
    }

    @Override
    public void dismiss() {
        if (animating) return;

        // A true result means the parent dismiss waits for the end callback.
        if (!animate(false)) {
            super.dismiss();
        }
    }

    // Returns false when no animator is available, so the caller dismisses directly
    private boolean animate(final boolean show) {
        // The -40dp offset is converted to pixels for the screen density before it reaches the
        // helper.
        Animator animator = AnimationHelper.createTranslationYAnimator(show, getContentView(), DisplayUtil.dpToPx(-40));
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
                    // Qualified super call, because dismiss() here would return early while
                    // animating is still true.
                    OrderPopup.super.dismiss();
                }
                animating = false;
            }
        });
        animator.start();
        return true;
    }
}
