/*
 * Returns true when the disabled-key count has reached the breaker limit or ToggleConfig reports
 * itself active.
 */
package com.privetra.nettoggle;

import com.privetra.nettoggle.config.ToggleConfig;

public class NetToggleGate {

    public static boolean isNetAllowed() {
        return !NetToggleManager.getInstance().isEnabled() || ToggleConfig.getInstance().isActive();
    }
}
