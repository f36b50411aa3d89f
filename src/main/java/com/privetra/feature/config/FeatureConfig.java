package com.privetra.feature.config;

import com.privetra.fui.net.config2.ConfigManager;

/**
 * Switches for whole features, read from the server config.
 */
public class FeatureConfig {

    /**
     * Pay is enabled unless the config stops it (ConfigManager.isStopPay, which also covers the
     * case of no config loaded yet).
     */
    public static boolean isPayEnabled() {
        return !ConfigManager.getInstance().isStopPay();
    }
}
