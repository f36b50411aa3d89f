package com.privetra.common.util2;

import android.app.Application;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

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
}
