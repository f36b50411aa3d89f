package com.privetra.fui.utils.listener;

import android.view.View;

/**
 * Screens with a second "more" button in the tool bar take its clicks through this.
 */
public interface More1ClickListener {
    void onMore1Clicked(View view);
}
