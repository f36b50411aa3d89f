package com.privetra.fui.bz.social.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * A text button that pulses while its request runs. stopLoading (success) and resetLoading
 * (failure) end the pulse and run the end action; finishLoading restores the button.
 */
public class LoadingButton extends AppCompatTextView {
    private LoadingAnimation animation;
    private Function1<LoadingAnimation, Unit> endAction;

    public LoadingButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAnimationEndAction(Function1<LoadingAnimation, Unit> endAction) {
        this.endAction = endAction;
    }

    public void startLoading() {
        if (animation != null) {
            return;
        }
        animation = new LoadingAnimation(this);
        animation.start();
    }

    public void stopLoading() {
        end(true);
    }

    public void resetLoading() {
        end(false);
    }

    public void finishLoading() {
        animation = null;
        setAlpha(1f);
    }

    private void end(boolean success) {
        if (animation == null) {
            return;
        }
        LoadingAnimation ended = animation;
        ended.end(success);
        if (endAction != null) {
            endAction.invoke(ended);
        } else {
            finishLoading();
        }
    }
}
