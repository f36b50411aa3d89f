package com.privetra.common.util2;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

/**
 * Test-only: Robolectric calls no @Resetter of a shadow given through @Config, so the crash handler
 * an earlier test's FuiApplication installed is cleared here, before each test sets up its app; so
 * are the fonts it registered, whose files went with that test's folders.
 */
public class CrashHandlerReset implements TestEnvironmentLifecyclePlugin {

    @Override
    public void onSetupApplicationState() {
        Thread.setDefaultUncaughtExceptionHandler(null);
        try {
            java.lang.reflect.Field fonts = com.privetra.typeface.TypefaceRegistry.class.getDeclaredField("typefaces");
            fonts.setAccessible(true);
            ((java.util.List<?>) fonts.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
