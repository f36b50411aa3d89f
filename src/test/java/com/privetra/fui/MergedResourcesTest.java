package com.privetra.fui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.view.LayoutInflater;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The merged resources reach the app, and the hand-written R classes' pinned ids name them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MergedResourcesTest {

    @Test
    public void pinnedIdsNameTheMergedResources() {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals("com.privetra.fui.lite", app.getPackageName());
        assertEquals("app_name", app.getResources().getResourceEntryName(com.privetra.track.R.string.app_name));

        View box = LayoutInflater.from(app).inflate(com.privetra.showcase.R.layout.showcase_content, null);
        assertEquals(com.privetra.showcase.R.id.content_box, box.getId());
        assertNotNull(box.findViewById(com.privetra.showcase.R.id.tv_title));
        assertNotNull(box.findViewById(com.privetra.showcase.R.id.tv_dismiss));
        assertEquals("track_ignore_tag", app.getResources().getResourceEntryName(com.privetra.localoger.R.id.track_ignore_tag));
    }
}
