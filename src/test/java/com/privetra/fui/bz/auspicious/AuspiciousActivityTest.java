package com.privetra.fui.bz.auspicious;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;

import com.privetra.common.util.ContextHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Auspicious job: the welcome button starts the screen for result; its switcher picks the background. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AuspiciousActivityTest {

    @Test
    public void startOpensTheScreenAndTheSwitcherTogglesTheBackground() {
        Application app = RuntimeEnvironment.getApplication();
        ContextHolder.setContext(app);
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        AuspiciousActivity.start(caller);
        assertEquals(AuspiciousActivity.class.getName(),
                shadowOf(caller).getNextStartedActivityForResult().intent.getComponent().getClassName());

        AuspiciousActivity activity = Robolectric.buildActivity(AuspiciousActivity.class).setup().get();
        boolean before = activity.bgSwitcher.isChecked();
        activity.bgSwitcher.performClick();
        assertEquals(!before, activity.bgSwitcher.isChecked());
    }
}
