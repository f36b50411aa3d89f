package com.privetra.fui.utils;

import android.content.Context;

import com.privetra.fui.bz.bundle.util.ConfigStrings;
import com.privetra.fui.net.StandIn;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Test-only: the app's hidden config is signature-gated and encrypted; tests get a double of it
 * whose host is the local stand-in server. Nothing hidden is decoded.
 */
@Implements(SecureConfig.class)
public class ShadowSecureConfig {

    private static final ConfigStrings STAND_IN = new ConfigStrings() {
        @Override
        public String getHoText() {
            return StandIn.url();
        }
    };

    @Implementation
    public static void init(Context context) {
    }

    @Implementation
    public static ConfigStrings getConfig() {
        return STAND_IN;
    }
}
