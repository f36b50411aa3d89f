package com.privetra.fui.bz.fc;

import android.app.Activity;

/**
 * Entry of the fake-comment writer from the ray menu and the welcome screen: opens the writer
 * for a new entry, whose history button leads to earlier ones.
 */
public final class FakeCommentActivity {
    private FakeCommentActivity() {
    }

    public static void start(Activity activity) {
        FCCommitActivity.start(activity, null);
    }
}
