package com.privetra.fui.bz.social.main.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.privetra.common.util2.ShadowIntegrityChecker;
import com.privetra.fui.FuiApplication;
import com.privetra.fui.R;
import com.privetra.fui.bz.social.main.list.PMListModel;
import com.privetra.fui.bz.social.main.profile.ProfileActivity;
import com.privetra.fui.bz.social.main.profile.ProfileScreens;
import com.privetra.fui.net.StandIn;
import com.privetra.fui.utils.ShadowSecureConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Private messages: a message written from another user's profile reaches that user, whose
 * conversation list then shows it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = FuiApplication.class, shadows = {ShadowIntegrityChecker.class, ShadowSecureConfig.class})
public class PrivateMessageTest {

    @Test
    public void messageFromProfileShowsInTheReceiversList() {
        StandIn.signIn("54001");
        ProfileActivity profile = ProfileScreens.open(ProfileScreens.otherUser("54002", "Dee"));
        profile.findViewById(R.id.pro_pm).performClick();
        Intent conversation = shadowOf(profile).getNextStartedActivity();
        assertEquals(PMDetailActivity.class.getName(), conversation.getComponent().getClassName());

        PMDetailActivity detail = Robolectric.buildActivity(PMDetailActivity.class, conversation).setup().get();
        ((EditText) detail.findViewById(R.id.etComment)).setText("see you at noon");
        detail.findViewById(R.id.btnSendComment).performClick();
        StandIn.await(() -> false, 1000);

        StandIn.signIn("54002");
        PMListActivity list = Robolectric.buildActivity(PMListActivity.class).setup().get();
        RecyclerView rows = ((PMListModel) list.findViewById(R.id.list)).getRecyclerView();
        assertTrue(StandIn.await(() -> {
            rows.measure(0, 0);
            rows.layout(0, 0, 1080, 4000);
            return rows.getChildCount() > 0 && rows.getChildAt(0).findViewById(R.id.content) != null;
        }));
        assertEquals("see you at noon", ((TextView) rows.getChildAt(0).findViewById(R.id.content)).getText().toString());
    }

    /** A message the server cannot be reached for tells the sender it was not sent. */
    @Test
    public void failedSendTellsTheSender() throws Exception {
        FuiApplication app = StandIn.signIn("54003");
        ProfileActivity profile = ProfileScreens.open(ProfileScreens.otherUser("54004", "Eve"));
        profile.findViewById(R.id.pro_pm).performClick();
        PMDetailActivity detail = Robolectric.buildActivity(PMDetailActivity.class,
                shadowOf(profile).getNextStartedActivity()).setup().get();

        String failed = app.getString(R.string.pm_failed);
        StandIn.setReachable(false);
        try {
            ((EditText) detail.findViewById(R.id.etComment)).setText("are you there");
            detail.findViewById(R.id.btnSendComment).performClick();
            // the list's own toasts may come after it, so any toast shown counts
            assertTrue(StandIn.await(() -> toastShown(app, failed)));
        } finally {
            StandIn.setReachable(true);
            StandIn.resetNetToggle();
        }
    }

    private static boolean toastShown(FuiApplication app, String text) {
        for (Toast toast : shadowOf(app).getShownToasts()) {
            if (toast.getView() != null && text.equals(((TextView) toast.getView()
                    .findViewById(com.privetra.common.R.id.toast_text)).getText().toString())) {
                return true;
            }
        }
        return false;
    }
}
