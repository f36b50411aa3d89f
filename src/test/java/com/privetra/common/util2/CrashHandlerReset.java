package com.privetra.common.util2;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

/**
 * Test-only: Robolectric calls no @Resetter of a shadow given through @Config, so the crash handler
 * an earlier test's FuiApplication installed is cleared here, before each test sets up its app.
 */
public class CrashHandlerReset implements TestEnvironmentLifecyclePlugin {

    @Override
    public void onSetupApplicationState() {
        Thread.setDefaultUncaughtExceptionHandler(null);
    }
}
