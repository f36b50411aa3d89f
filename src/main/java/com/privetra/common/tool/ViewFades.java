package com.privetra.common.tool;

import android.view.View;
import android.view.animation.Animation;

import androidx.annotation.AnimRes;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import com.privetra.common.util.AnimationHelper;
import com.privetra.common.widget2.AnimationEndListener;
import com.privetra.fui.R;

public class ViewFades {

    private static Observable<Boolean> toggleVisibility(View view, int exceptedVisibility, int toggleTo,
                                                   @AnimRes int animRes) {
        // The emitted Boolean is true when the view ends up VISIBLE.
        return Observable.create((ObservableOnSubscribe<Boolean>) e ->
                applyVisibility(view, exceptedVisibility, toggleTo, animRes, e));
    }

    private static void applyVisibility(View view, int exceptedVisibility,
                                        int toggleTo, @AnimRes int animRes, ObservableEmitter<Boolean> emitter) {
        // A null or detached view emits nothing at all, so subscribers get no value.
        if (view == null || !view.isAttachedToWindow()) {
            return;
        }
        // When the view is not in the expected state, the target visibility is applied at once
        // with no animation. For a hide, an INVISIBLE view counts as not VISIBLE and becomes GONE.
        if (view.getVisibility() != exceptedVisibility) {
            view.setVisibility(toggleTo);
            emitter.onNext(toggleTo == View.VISIBLE);
            return;
        }

        // Stops any running animation before the new one starts.
        view.clearAnimation();
        Animation animation = AnimationHelper.loadScaledAnimation(view.getContext(),
                animRes);
        animation.setAnimationListener(new AnimationEndListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                // Visibility changes only when the animation ends, so a hide animation plays on a
                // still-visible view.
                view.setVisibility(toggleTo);
                emitter.onNext(toggleTo == View.VISIBLE);
            }
        });
        view.startAnimation(animation);
    }

    public static Observable<Boolean> hideWithAnim(View view, @AnimRes int animRes) {
        return toggleVisibility(view, View.VISIBLE, View.GONE, animRes);
    }

    public static Observable<Boolean> showWithAnim(View view, @AnimRes int animRes) {
        return toggleVisibility(view, View.GONE, View.VISIBLE, animRes);
    }

    public static Observable<Boolean> fadeIn(View view) {
        return showWithAnim(view, R.anim.alpha_show);
    }

    public static Observable<Boolean> fadeOut(View view) {
        return hideWithAnim(view, R.anim.alpha_hide);
    }
}
