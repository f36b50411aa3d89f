package com.privetra.fui.bz.social.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.privetra.common.util2.ShadowIntegrityChecker;
import com.privetra.fui.FuiApplication;
import com.privetra.fui.R;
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
 * A status opened by its id (as the comment list does): it is shown, liked and commented on, and
 * the stand-in server then holds the like and the comment.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = FuiApplication.class, shadows = {ShadowIntegrityChecker.class, ShadowSecureConfig.class})
public class DetailActivityTest {

    static JsonObject statusOnServer(long id) throws Exception {
        Map<String, Object> param = new HashMap<>();
        param.put("subType", 31);
        param.put("cursor", id + 1);
        String json = ApiClient.doPost(StandIn.url() + "/fui/social/status/message", param);
        return JsonParser.parseString(json).getAsJsonObject().getAsJsonObject("data")
                .getAsJsonArray("data").get(0).getAsJsonObject();
    }

    @Test
    public void openByIdThenLikeAndComment() throws Exception {
        StandIn.signIn("51001");
        long sid = StandIn.server().addStatus("51002", "harbour", new byte[]{3});
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        DetailActivity.startById(host, sid);
        Intent intent = shadowOf(host).getNextStartedActivity();
        DetailActivity activity = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
        RecyclerView list = ((com.privetra.fui.bz.social.main.list.StatusModel) activity.findViewById(R.id.base_model)).getRecyclerView();
        assertTrue(StandIn.await(() -> {
            list.measure(0, 0);
            list.layout(0, 0, 1080, 4000);
            return list.getChildCount() > 0 && list.getChildAt(0).findViewById(R.id.s_title) != null;
        }));
        View item = list.getChildAt(0);
        assertEquals("harbour", ((TextView) item.findViewById(R.id.s_title)).getText().toString());

        item.findViewById(R.id.btnLike).performClick();
        assertTrue(StandIn.await(() -> {
            try {
                return statusOnServer(sid).get("likeCount").getAsLong() == 1;
            } catch (Exception e) {
                return false;
            }
        }));

        item.findViewById(R.id.btnComments).performClick();
        EditText box = activity.findViewById(R.id.etComment);
        box.setText("lovely light");
        activity.findViewById(R.id.btnSendComment).performClick();
        assertTrue(StandIn.await(() -> {
            try {
                return statusOnServer(sid).get("commentCount").getAsLong() == 1;
            } catch (Exception e) {
                return false;
            }
        }));
        assertEquals("lovely light", statusOnServer(sid).getAsJsonArray("comments").get(0).getAsJsonObject().get("content").getAsString());
    }
}
