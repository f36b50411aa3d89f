/*
 * Toolbar activity base that forces the translate animation type, finishes the activity when home
 * is tapped, and leaves the more button unhandled unless a subclass overrides handleMore.
 */
package com.privetra.activity;

import android.os.Bundle;
import android.view.View;

public abstract class ExtraToolbarActivity extends ToolbarActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The extra is written before super.onCreate, so it is already in the intent when any
        // base-class creation code runs.
        getIntent().putExtra(ANIM_TYPE_EXTRA, ANIM_TRANSLATE);
        super.onCreate(savedInstanceState);
    }

    /**
     * The home and more buttons reach subclasses either as onHomeAction/onMoreAction or as
     * handleBack/handleMore.
     */
    @Override
    protected boolean onHomeAction(View view) {
        return handleBack(view);
    }

    @Override
    protected boolean onMoreAction(View view) {
        return handleMore(view);
    }

    protected boolean handleBack(View view) {
        finish();
        return true;
    }

    protected boolean handleMore(View view) {
        return false;
    }
}
