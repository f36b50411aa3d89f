package com.privetra.common.util2;

import android.app.Application;
import android.content.SharedPreferences;

import com.privetra.common.util.ContextHolder;
import com.privetra.fui.utils.prefs.AppPreferences;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.lang.reflect.Field;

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
        // AppPreferences and FrequencyLimiter keep the preferences of the first app that asked (a
        // static singleton survives between tests); each app started here starts with fresh ones.
        try {
            Field prefs = AppPreferences.class.getDeclaredField("instance");
            prefs.setAccessible(true);
            prefs.set(null, null);
            ContextHolder.setContext(application);
            Field limiter = Class.forName("com.privetra.common.util.FrequencyLimiter$InstanceHolder")
                    .getDeclaredField("INSTANCE");
            limiter.setAccessible(true);
            Object instance = limiter.get(null);
            Field records = instance.getClass().getDeclaredField("prefs");
            records.setAccessible(true);
            ((SharedPreferences) records.get(instance)).edit().clear().commit();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
