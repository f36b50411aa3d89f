package com.privetra.nettoggle;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.privetra.common.util.ContextHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

/**
 * Six failing keys out of the last ten close the net for 30 minutes; a check after the window
 * resets the count. The package is instrumented so that the code's System.currentTimeMillis
 * follows ShadowSystemClock.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, instrumentedPackages = "com.privetra.nettoggle")
public class NetToggleManagerTest {

    @Test
    public void failuresCloseTheNetAndExpiredWindowResetsIt() throws Exception {
        ContextHolder.setContext(RuntimeEnvironment.getApplication());
        NetToggleManager manager = NetToggleManager.getInstance();
        for (int i = 0; i < 5; i++) {
            manager.markFailed("https://api.example/" + i);
        }
        assertTrue(manager.isEnabled());
        assertTrue(manager.isAllowed("https://api.example/ok"));

        manager.markFailed("https://api.example/5");
        assertFalse(manager.isEnabled());
        assertFalse(manager.isAllowed("https://api.example/ok"));
        // still inside the off window: nothing resets
        assertFalse(manager.isEnabled());

        ShadowSystemClock.advanceBy(Duration.ofMinutes(31));
        assertFalse(manager.isAllowed("https://api.example/ok"));
        assertTrue(manager.isEnabled());
    }
}
