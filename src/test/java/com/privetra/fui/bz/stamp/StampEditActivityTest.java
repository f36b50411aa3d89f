package com.privetra.fui.bz.stamp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.privetra.common.util.ContextHolder;
import com.privetra.saving.SavingStampX;
import com.privetra.stamp.R;
import com.privetra.stamp.StampHost;
import com.privetra.stamp.StampManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/** Seal job: the poster's "stamp" choice opens the editor with a new stamp of type 2. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StampEditActivityTest {

    @Test
    public void launchNewOpensTheEditorOnANewStamp() {
        Application app = RuntimeEnvironment.getApplication();
        ContextHolder.setContext(app);
        StampManager.init(app, new StampHost() {
            @Override
            public android.content.Context getContext() {
                return app;
            }

            @Override
            public boolean isOfficialVisible() {
                return true;
            }
        });
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        StampEditActivity.launchNew(caller);
        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(17000, started.requestCode);
        Intent intent = started.intent;
        assertEquals(StampEditActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(2L, ((SavingStampX) intent.getSerializableExtra("data")).getStamp_type());

        StampEditActivity editor = Robolectric.buildActivity(StampEditActivity.class, intent).setup().get();
        assertEquals(View.VISIBLE, editor.findViewById(R.id.art_stamp).getVisibility());
        assertNotNull(editor.findViewById(R.id.custom_stamp_view));
    }
}
