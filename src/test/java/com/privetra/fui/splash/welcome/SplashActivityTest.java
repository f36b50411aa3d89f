package com.privetra.fui.splash.welcome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import com.privetra.common.util2.ShadowIntegrityChecker;
import com.privetra.fui.utils.ShadowSecureConfig;
import com.privetra.fui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowIntegrityChecker.class, ShadowSecureConfig.class})
public class SplashActivityTest {

    @Test
    public void consentOnceThenWelcome() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        dialog.findViewById(R.id.ok).performClick();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());

        ShadowDialog.reset();
        SplashActivity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(WelcomeActivity.class.getName(),
                shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void refusalFinishesAndAsksAgainNextTime() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.no).performClick();
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());

        ShadowDialog.reset();
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertNotNull(ShadowDialog.getLatestDialog());
    }
}
