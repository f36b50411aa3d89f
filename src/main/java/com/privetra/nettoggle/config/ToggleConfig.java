package com.privetra.nettoggle.config;

import android.text.TextUtils;

import com.privetra.common.util.ContextHolder;
import com.privetra.nettoggle.ToggleStorage;

/**
 * The switch the server config turns on (through NetToggleHelper.refresh) to keep the network open
 * whatever the failure count says. It is kept in ToggleStorage, so it outlives the process.
 */
public class ToggleConfig {

    private static final ToggleConfig INSTANCE = new ToggleConfig();

    private ToggleConfig() {
    }

    public static ToggleConfig getInstance() {
        return INSTANCE;
    }

    public boolean isActive() {
        return !TextUtils.isEmpty(ToggleStorage.getImpTooFlag(ContextHolder.getContext()));
    }

    public void setActive(boolean active) {
        ToggleStorage.setImpTooFlag(ContextHolder.getContext(), active ? "1" : null);
    }
}
