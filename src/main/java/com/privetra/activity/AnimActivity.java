package com.privetra.activity;

import android.os.Bundle;
import android.view.KeyEvent;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.privetra.track.analytics.TalkingDataTracker;

/**
 * Plays the enter and exit animation named by the intent extra ANIM_TYPE_EXTRA (a fade by
 * default, a slide from the right for ANIM_TRANSLATE), reports the page to analytics, and gives
 * subclasses the back-key helpers.
 */
public abstract class AnimActivity extends LayoutListenerActivity {

    public static final String ANIM_TYPE_EXTRA = "anim_type_extra";
    public static final int ANIM_DEFAULT = 0;
    public static final int ANIM_TRANSLATE = 1;

    private int animType = ANIM_DEFAULT;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        animType = getIntent().getIntExtra(ANIM_TYPE_EXTRA, ANIM_DEFAULT);
        if (animType == ANIM_TRANSLATE) {
            overridePendingTransition(R.anim.activity_slide_in_right, R.anim.activity_slide_out_left);
        } else {
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }

    @Override
    public void finish() {
        super.finish();
        if (animType == ANIM_TRANSLATE) {
            overridePendingTransition(R.anim.activity_slide_in_left, R.anim.activity_slide_out_right);
        } else {
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }

    public String getPageName() {
        return getClass().getSimpleName();
    }

    @Override
    protected void onResume() {
        super.onResume();
        TalkingDataTracker.trackPage(this, true, getPageName());
    }

    @Override
    protected void onPause() {
        super.onPause();
        TalkingDataTracker.trackPage(this, false, getPageName());
    }

    /**
     * A key the subclass has handled is consumed; any other key gets the default handling, where
     * back finishes the activity.
     */
    protected boolean handleKeyDown(boolean handled, int keyCode, KeyEvent event) {
        return handled || super.onKeyDown(keyCode, event);
    }

    /**
     * Back the subclass has handled stops here; otherwise the default back runs.
     */
    protected void handleBack(boolean handled) {
        if (!handled) {
            super.onBackPressed();
        }
    }

    protected void performBack(boolean handled) {
        handleBack(handled);
    }

    protected void handleBackPressed() {
        handleBack(false);
    }

    /**
     * Asks before leaving the screen; the activity finishes only on confirmation.
     */
    protected void confirmExit() {
        new AlertDialog.Builder(this)
                .setMessage(R.string.activity_exit_confirm)
                .setPositiveButton(R.string.activity_exit_ok, (dialog, which) -> finish())
                .setNegativeButton(R.string.activity_exit_cancel, null)
                .show();
    }
}
