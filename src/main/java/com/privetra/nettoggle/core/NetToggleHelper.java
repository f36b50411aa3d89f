package com.privetra.nettoggle.core;

import com.privetra.nettoggle.config.ToggleConfig;

/**
 * Called after a config load that blocks features 124 or 860: from then on the network gate
 * stays open.
 */
public class NetToggleHelper {

    private NetToggleHelper() {
    }

    public static void activate() {
        ToggleConfig.getInstance().setActive(true);
    }
}
