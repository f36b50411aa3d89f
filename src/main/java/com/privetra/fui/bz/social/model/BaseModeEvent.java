package com.privetra.fui.bz.social.model;

import android.view.View;

/**
 * EventBus event: the pane whose list the bottom bar blurs changed.
 */
public class BaseModeEvent {
    public final View baseModel;

    public BaseModeEvent(View baseModel) {
        this.baseModel = baseModel;
    }
}
