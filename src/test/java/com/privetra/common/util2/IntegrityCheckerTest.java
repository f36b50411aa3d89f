package com.privetra.common.util2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class IntegrityCheckerTest {

    @Test
    public void refusesAnotherApplicationClass() {
        Application app = RuntimeEnvironment.getApplication();
        try {
            IntegrityChecker.verify(app, "com.privetra.fui.FuiApplication");
            fail("a foreign Application class passed");
        } catch (RuntimeException e) {
            assertEquals(Application.class.getName(), e.getCause().getMessage());
        }
    }

    @Test
    public void refusesAProxiedPackageManager() {
        Application app = RuntimeEnvironment.getApplication();
        try {
            // the class name matches, so only the package manager's binder proxy is judged
            IntegrityChecker.verify(app, app.getClass().getName());
            fail("a replaced package manager proxy passed");
        } catch (RuntimeException e) {
            String proxyClass = e.getCause().getMessage();
            assertTrue(proxyClass, !"android.content.pm.IPackageManager$Stub$Proxy".equals(proxyClass));
        }
    }
}
