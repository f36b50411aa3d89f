package com.privetra.common.widget.eatanimate;

import android.animation.Animator;
import android.graphics.Color;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

import com.privetra.common.util.AppLauncher;
import com.privetra.common.widget2.AnimatorEndListener;

/**
 * Before leaving for the short-video profile or the market page, a white circle grows from the
 * middle of the screen and swallows the page. The animator remembers that it sent the user out,
 * and counts as ready from then on.
 */
public class EatAnimator {

    private static final long DURATION = 400;

    private boolean ready;

    public boolean isReady(AppCompatActivity activity) {
        return ready;
    }

    public void openVideoProfile(AppCompatActivity activity) {
        eat(activity, () -> AppLauncher.openVideoAppProfile(activity));
    }

    public void openMarketPage(AppCompatActivity activity) {
        eat(activity, () -> AppLauncher.openMarket(activity));
    }

    private void eat(AppCompatActivity activity, Runnable open) {
        ready = true;
        final ViewGroup content = activity.findViewById(android.R.id.content);
        if (content == null || !content.isAttachedToWindow()) {
            open.run();
            return;
        }
        final View cover = new View(activity);
        cover.setBackgroundColor(Color.WHITE);
        content.addView(cover, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        int cx = content.getWidth() / 2;
        int cy = content.getHeight() / 2;
        Animator reveal = ViewAnimationUtils.createCircularReveal(cover, cx, cy, 0, (float) Math.hypot(cx, cy));
        reveal.setDuration(DURATION);
        reveal.addListener(new AnimatorEndListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                open.run();
                content.removeView(cover);
            }
        });
        reveal.start();
    }
}
