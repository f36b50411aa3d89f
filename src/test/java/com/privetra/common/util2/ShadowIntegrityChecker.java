package com.privetra.common.util2;

import android.app.Application;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/**
 * Test-only: lets FuiApplication.onCreate run past its first line under Robolectric, whose
 * package manager proxy the real check refuses. Records the class name it was asked about.
 */
@Implements(IntegrityChecker.class)
public class ShadowIntegrityChecker {
    public static String checkedName;

    @Implementation
    public static void verify(Application application, String applicationClassName) {
        checkedName = applicationClassName;
    }

    /** The app started behind this shadow installs its crash handler; the next test starts without it. */
    @Resetter
    public static void reset() {
        checkedName = null;
        Thread.setDefaultUncaughtExceptionHandler(null);
    }
}
