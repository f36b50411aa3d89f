package com.privetra.activity;

import android.view.View;

/**
 * The base screen with the action-bar toolbar. The home and more buttons reach subclasses either
 * as onHomeAction/onMoreAction or as onCancelClick/onConfirmClick.
 */
public abstract class DefaultAnimCompatActivity extends ToolbarActivity {

    protected void setToolbarTitle(String title) {
        setTitleText(title);
    }

    @Override
    protected boolean onHomeAction(View view) {
        return onCancelClick(view);
    }

    @Override
    protected boolean onMoreAction(View view) {
        return onConfirmClick(view);
    }

    /**
     * Home closes the screen unless a subclass says otherwise.
     */
    protected boolean onCancelClick(View view) {
        finish();
        return true;
    }

    protected boolean onConfirmClick(View view) {
        return false;
    }
}
