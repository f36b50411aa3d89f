package com.privetra.fui.splash.welcome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.privetra.common.util2.ShadowIntegrityChecker;
import com.privetra.fui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowIntegrityChecker.class)
public class WelcomeActivityTest {

    private static Intent click(WelcomeActivity activity, int id) {
        activity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void buttonsStartTheirScreens() {
        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertEquals("frame_batch_picker.IPC.ACTION", click(activity, R.id.poster).getAction());
        assertEquals(13, click(activity, R.id.frames).getIntExtra("pick_type_key", -1));
        assertEquals(12, click(activity, R.id.crop).getIntExtra("pick_type_key", -1));
        assertEquals("com.privetra.fui.bz.puzzle.PuzzlePickActivity", click(activity, R.id.mosaic).getComponent().getClassName());
        assertEquals("com.privetra.fui.bz.auspicious.AuspiciousActivity", click(activity, R.id.auspicious).getComponent().getClassName());
        assertEquals("com.privetra.days.list.DayListActivity", click(activity, R.id.days).getComponent().getClassName());
        assertEquals("com.privetra.fui.bz.fc.FakeCommentActivity", click(activity, R.id.comment).getComponent().getClassName());
    }

    @Test
    public void settingButtonOpensSettingsFromSplash() {
        Intent start = new Intent().putExtra("from_splash", true);
        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class, start).setup().get();
        assertEquals("com.privetra.fui.bz.setting.SettingActivity", click(activity, R.id.wel_setting).getComponent().getClassName());
    }

    @Test
    public void framesPickGoesToTheEditor() {
        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        shadowOf(activity).receiveResult(new Intent("frame_batch_picker.IPC.ACTION"), Activity.RESULT_OK,
                new Intent().setData(Uri.parse("file:///a.jpg")));
        Intent next = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertNotNull(next);
        assertEquals("com.privetra.fui.editor.main.MainActivity", next.getComponent().getClassName());
    }
}
