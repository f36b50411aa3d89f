package com.privetra.fui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.privetra.common.util2.ShadowIntegrityChecker;
import com.privetra.fui.utils.ShadowSecureConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start, as the host does it (README): Robolectric creates the manifest's Application behind
 * the test-only shadows of the integrity check and the hidden config, then this launches the
 * manifest's launcher activity, agrees to the privacy dialog and starts the screens it opens,
 * printing each step. It is run by name, not in the test suite.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowIntegrityChecker.class, ShadowSecureConfig.class})
public class AppStart {

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        // The home screen animates for ever; frames wait for the clock instead of moving it.
        ShadowChoreographer.setPaused(true);
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("[start] application " + app.getClass().getName() + " created");
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        ResolveInfo launcher = app.getPackageManager().resolveActivity(main, 0);
        String name = launcher.activityInfo.name;
        Activity splash = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(name), main).setup().get();
        System.out.println("[start] launcher " + name + " resumed");
        Dialog consent = ShadowDialog.getLatestDialog();
        if (consent != null && consent.isShowing()) {
            consent.findViewById(R.id.ok).performClick();
            System.out.println("[start] privacy dialog agreed");
        }
        // The splash starts the social home and the welcome page on top of it, in that order (the
        // shadow hands back the latest first).
        java.util.LinkedList<Intent> started = new java.util.LinkedList<>();
        for (Intent next; (next = shadowOf(splash).getNextStartedActivity()) != null; ) {
            started.addFirst(next);
        }
        for (Intent next : started) {
            Activity screen = Robolectric.buildActivity(
                    (Class<? extends Activity>) Class.forName(next.getComponent().getClassName()), next).setup().get();
            System.out.println("[start] reached " + screen.getClass().getName() + "; finishing=" + screen.isFinishing());
        }
    }
}
