package com.privetra.activity;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.annotation.Nullable;

/**
 * Watches the layout of its container for the soft keyboard. scrollOffset holds the height the
 * keyboard covers while it is open, and 0 while it is closed.
 */
public class LayoutListenerActivity extends BaseActivity {

    public int scrollOffset;

    private boolean keyboardOpened;
    private View observed;
    private final ViewTreeObserver.OnGlobalLayoutListener layoutListener = this::checkKeyboard;

    /**
     * The view whose layout is watched; the content frame unless a subclass names another.
     */
    public ViewGroup getContainer() {
        return findViewById(android.R.id.content);
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        observed = getContainer();
        if (observed != null) {
            observed.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        }
    }

    private void checkKeyboard() {
        View root = getWindow().getDecorView();
        Rect visible = new Rect();
        root.getWindowVisibleDisplayFrame(visible);
        int covered = root.getHeight() - visible.bottom;
        // A keyboard covers more than a quarter of the window; system bars cover less.
        boolean opened = root.getHeight() > 0 && covered > root.getHeight() / 4;
        if (opened != keyboardOpened) {
            keyboardOpened = opened;
            scrollOffset = opened ? covered : 0;
            onKeyboardChanged(opened, scrollOffset);
        }
    }

    public void onKeyboardChanged(boolean opened, int height) {
    }

    @Override
    protected void onDestroy() {
        if (observed != null) {
            observed.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
            observed = null;
        }
        super.onDestroy();
    }
}
