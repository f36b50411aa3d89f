package com.privetra.fui.biz.social.main.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.privetra.common.util2.ShadowIntegrityChecker;
import com.privetra.fui.FuiApplication;
import com.privetra.fui.bz.social.view.LoadingButton;
import com.privetra.fui.net.StandIn;
import com.privetra.fui.utils.ShadowSecureConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Follow and unfollow through the stand-in server: the relationship the server answers reaches the
 * listener (10 none, 11 following), the button is usable again afterwards.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = FuiApplication.class, shadows = {ShadowIntegrityChecker.class, ShadowSecureConfig.class})
public class RelationManagerTest {

    @Test
    public void followThenUnfollowReportsTheServersRelationship() {
        FuiApplication app = StandIn.signIn("30001");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LoadingButton button = new LoadingButton(activity, null);
        activity.setContentView(button); // shown, as in a user list, so its delayed posts run
        List<Integer> states = new ArrayList<>();

        RelationManager.getInstance().toggleFollow(button, "30002", 10, states::add);
        assertTrue(StandIn.await(() -> states.size() == 1));
        assertEquals(11, (int) states.get(0));

        RelationManager.getInstance().toggleFollow(button, "30002", 11, states::add);
        assertTrue(StandIn.await(() -> states.size() == 2));
        assertEquals(10, (int) states.get(1));
        // enabled again 500 ms after the loading ends (the looper's clock moves only when told)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(button.isEnabled());
    }
}
