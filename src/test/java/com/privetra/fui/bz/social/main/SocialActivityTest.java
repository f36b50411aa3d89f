package com.privetra.fui.bz.social.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.privetra.common.util2.ShadowIntegrityChecker;
import com.privetra.fui.FuiApplication;
import com.privetra.fui.R;
import com.privetra.fui.bz.social.adapter.StatusAdapter;
import com.privetra.fui.bz.social.main.list.StatusModel;
import com.privetra.fui.net.StandIn;
import com.privetra.fui.splash.welcome.SplashActivity;
import com.privetra.fui.utils.ShadowSecureConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * The social home: the feed pane reads the newest statuses from the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = FuiApplication.class, shadows = {ShadowIntegrityChecker.class, ShadowSecureConfig.class})
public class SocialActivityTest {

    @Test
    public void feedShowsTheServersNewestStatus() {
        StandIn.signIn("50001");
        StandIn.server().addStatus("50002", "first light", new byte[]{1});
        long newest = StandIn.server().addStatus("50002", "sunset", new byte[]{2});

        ActivityController<SocialActivity> home = Robolectric.buildActivity(SocialActivity.class).setup();
        SocialActivity activity = home.get();
        StatusModel feed = activity.findViewById(R.id.status_fragment).findViewById(R.id.base_model);
        RecyclerView list = feed.getRecyclerView();
        assertTrue(StandIn.await(() -> ((StatusAdapter) list.getAdapter()).getContentCount() >= 2));
        list.measure(0, 0);
        list.layout(0, 0, 1080, 4000);
        TextView title = list.getChildAt(0).findViewById(R.id.s_title);
        assertEquals("sunset", title.getText().toString());
        home.destroy(); // it stays on the app-wide event bus otherwise
    }
}
