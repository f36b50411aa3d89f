package com.privetra.fui.bz.social.main.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.privetra.common.util2.ShadowIntegrityChecker;
import com.privetra.fui.FuiApplication;
import com.privetra.fui.R;
import com.privetra.fui.bz.social.main.list.MessageModel;
import com.privetra.fui.net.StandIn;
import com.privetra.fui.utils.ShadowSecureConfig;
import com.privetra.net.ApiClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * Message centre opened from the profile: another user's comment on the signed-in user's post is
 * listed under the commenter's name; the header counts unread likes and messages; its likes entry
 * lists the received likes, after which they no longer count.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = FuiApplication.class, shadows = {ShadowIntegrityChecker.class, ShadowSecureConfig.class})
public class MessageActivityTest {

    @Test
    public void commentReceivedIsListed() throws Exception {
        // 56002 comments on a post of 56001, who then opens the message centre.
        StandIn.signIn("56002");
        long sid = StandIn.server().addStatus("56001", "old mill", new byte[]{6});
        Map<String, Object> param = new HashMap<>();
        param.put("rootID", sid);
        param.put("content", "what a view");
        ApiClient.doPost(StandIn.url() + "/fui/social/comment/create", param);
        StandIn.signIn("56001");

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        MessageActivity.start(host);
        MessageActivity centre = Robolectric.buildActivity(MessageActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        String[] name = new String[1];
        RecyclerView rows = ((MessageModel) centre.findViewById(R.id.base_model)).getRecyclerView();
        assertTrue(StandIn.await(() -> {
            rows.measure(0, 0);
            rows.layout(0, 0, 1080, 4000);
            for (int i = 0; i < rows.getChildCount(); i++) {
                TextView content = rows.getChildAt(i).findViewById(R.id.content);
                if (content != null && "what a view".contentEquals(content.getText())) {
                    name[0] = ((TextView) rows.getChildAt(i).findViewById(R.id.name)).getText().toString();
                    return true;
                }
            }
            return false;
        }));
        // the commenter's name, as the server knows it from the sign-in
        assertEquals("Ann", name[0]);
    }

    /** The message centre as the profile's bell opens it, rows laid out once it has loaded. */
    private static MessageActivity openCentre() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        MessageActivity.start(host);
        return Robolectric.buildActivity(MessageActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
    }

    private static RecyclerView laidOut(RecyclerView rows) {
        rows.measure(0, 0);
        rows.layout(0, 0, 1080, 4000);
        return rows;
    }

    /** The badge BadgeView puts beside its target. */
    private static TextView badge(View header, int target) {
        return (TextView) ((ViewGroup) header.findViewById(target).getParent()).getChildAt(1);
    }

    @Test
    public void headerCountsUnreadLikesAndMessages() throws Exception {
        // 56012 likes a post of 56011 and writes to them, then 56011 opens the message centre
        long sid = StandIn.server().addStatus("56011", "dune", new byte[]{7});
        StandIn.signIn("56012");
        Map<String, Object> like = new HashMap<>();
        like.put("targetID", sid);
        ApiClient.doPost(StandIn.url() + "/fui/social/like", like);
        Map<String, Object> pm = new HashMap<>();
        pm.put("toUID", "56011");
        pm.put("content", "hello");
        ApiClient.doPost(StandIn.url() + "/fui/social/pm/create", pm);
        StandIn.signIn("56011");

        RecyclerView rows = ((MessageModel) openCentre().findViewById(R.id.base_model)).getRecyclerView();
        assertTrue(StandIn.await(() -> laidOut(rows).getChildCount() > 0
                && badge(rows.getChildAt(0), R.id.like_dot_target).getVisibility() == View.VISIBLE
                && badge(rows.getChildAt(0), R.id.pm_dot_target).getVisibility() == View.VISIBLE));
        assertEquals("1", badge(rows.getChildAt(0), R.id.like_dot_target).getText().toString());
        assertEquals("1", badge(rows.getChildAt(0), R.id.pm_dot_target).getText().toString());
    }

    @Test
    public void receivedLikesAreListedAndLeaveTheBadge() throws Exception {
        long sid = StandIn.server().addStatus("56021", "reef", new byte[]{8});
        StandIn.signIn("56022");
        Map<String, Object> like = new HashMap<>();
        like.put("targetID", sid);
        ApiClient.doPost(StandIn.url() + "/fui/social/like", like);
        StandIn.signIn("56021");
        MessageActivity centre = openCentre();
        RecyclerView rows = ((MessageModel) centre.findViewById(R.id.base_model)).getRecyclerView();
        assertTrue(StandIn.await(() -> laidOut(rows).getChildCount() > 0
                && badge(rows.getChildAt(0), R.id.like_dot_target).getVisibility() == View.VISIBLE));

        // the header's likes entry opens the received likes, which show the liker
        rows.getChildAt(0).findViewById(R.id.new_like).performClick();
        ShadowActivity.IntentForResult opened = shadowOf(centre).getNextStartedActivityForResult();
        MessageListActivity likes = Robolectric.buildActivity(MessageListActivity.class, opened.intent).setup().get();
        RecyclerView liked = ((MessageModel) likes.findViewById(R.id.rvComments)).getRecyclerView();
        assertTrue(StandIn.await(() -> {
            // rows hold the liker's name once loaded; the loading row has none
            for (int i = 0; i < laidOut(liked).getChildCount(); i++) {
                TextView name = liked.getChildAt(i).findViewById(R.id.name);
                if (name != null && "Ann".contentEquals(name.getText())) return true;
            }
            return false;
        }));

        // back in the centre the seen like no longer counts
        likes.finish();
        shadowOf(centre).receiveResult(opened.intent, shadowOf(likes).getResultCode(), shadowOf(likes).getResultIntent());
        assertTrue(StandIn.await(() -> badge(laidOut(rows).getChildAt(0), R.id.like_dot_target).getVisibility() != View.VISIBLE));
    }
}
