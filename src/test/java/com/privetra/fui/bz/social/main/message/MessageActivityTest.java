package com.privetra.fui.bz.social.main.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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

import java.util.HashMap;
import java.util.Map;

/**
 * Message centre opened from the profile: another user's comment on the signed-in user's post is
 * listed.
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
}
