package com.privetra.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * The toolbar base puts the title and the home button in the action bar; home and back finish.
 * A small screen in the shape of fui.splash.welcome.TestActivity stands in for the app's.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ToolbarActivityTest {

    public static class TestActivity extends DefaultAnimCompatActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setTitleText("测试");
        }
    }

    private TestActivity start() {
        ActivityController<TestActivity> controller = Robolectric.buildActivity(TestActivity.class);
        // the app theme has no action bar; the toolbar screens need one
        controller.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_DarkActionBar);
        return controller.setup().get();
    }

    @Test
    public void titleAndButtonsAreInTheActionBar() {
        TestActivity activity = start();
        View custom = activity.getSupportActionBar().getCustomView();
        assertEquals("测试", ((TextView) custom.findViewById(com.privetra.common.R.id.title_text)).getText().toString());
        assertEquals(View.VISIBLE, custom.findViewById(com.privetra.common.R.id.option_home).getVisibility());
        assertEquals(View.VISIBLE, custom.findViewById(com.privetra.common.R.id.option_more).getVisibility());
        assertEquals(View.GONE, custom.findViewById(com.privetra.common.R.id.option_more_1).getVisibility());
    }

    @Test
    public void handledKeyIsConsumedOtherwiseBackFinishes() {
        TestActivity activity = start();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        assertTrue(activity.handleKeyDown(true, KeyEvent.KEYCODE_BACK, back));
        assertFalse(activity.isFinishing());

        activity.handleBack(false);
        assertTrue(activity.isFinishing());
    }
}
