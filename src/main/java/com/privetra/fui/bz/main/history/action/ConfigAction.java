/*
 * Stores an int id, a LabeledDrawableItem and an int value as one history entry; setValue returns
 * the same object so calls can chain.
 */
package com.privetra.fui.bz.main.history.action;

import com.privetra.fui.bz.bundle.util.LabeledDrawableItem;

public class ConfigAction implements Action {
    private final int id;
    private final LabeledDrawableItem config;
    private int value = 0;

    public ConfigAction(int id, LabeledDrawableItem config) {
        this.id = id;
        this.config = config;
    }

    /**
     * Copies the id and shares the same config reference; value falls back to 0, so callers set it
     * afterwards.
     */
    public ConfigAction(ConfigAction action) {
        this.id = action.id;
        this.config = action.config;
    }

    public ConfigAction setValue(int value) {
        this.value = value;
        return this;
    }

    public int getId() {
        return id;
    }

    public LabeledDrawableItem getConfig() {
        return config;
    }

    public int getValue() {
        return value;
    }
}
