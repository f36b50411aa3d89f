package com.privetra.fui.bz.social.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextSwitcher;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * A status opened by its id (as the comment list does): it is shown, liked, unliked and commented
 * on, and the stand-in server then holds the comment, which its row shows; one's own post is rated
 * and deleted.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = FuiApplication.class, shadows = {ShadowIntegrityChecker.class, ShadowSecureConfig.class})
public class DetailActivityTest {

    /** The server's page holding the status with this id: empty once it is deleted. */
    private static JsonArray statusesOnServer(long id) throws Exception {
        Map<String, Object> param = new HashMap<>();
        param.put("subType", 31);
        param.put("cursor", id + 1);
        String json = ApiClient.doPost(StandIn.url() + "/fui/social/status/message", param);
        return JsonParser.parseString(json).getAsJsonObject().getAsJsonObject("data").getAsJsonArray("data");
    }

    static JsonObject statusOnServer(long id) throws Exception {
        return statusesOnServer(id).get(0).getAsJsonObject();
    }

    /** DetailActivity opened by a status id, as the comment list opens it, once the status row shows. */
    private static DetailActivity openById(long sid) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        DetailActivity.startById(host, sid);
        DetailActivity activity = Robolectric.buildActivity(DetailActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        assertTrue(StandIn.await(() -> {
            RecyclerView list = statusList(activity);
            list.measure(0, 0);
            list.layout(0, 0, 1080, 4000);
            return list.getChildCount() > 0 && list.getChildAt(0).findViewById(R.id.s_title) != null;
        }));
        return activity;
    }

    private static RecyclerView statusList(DetailActivity activity) {
        return ((com.privetra.fui.bz.social.main.list.StatusModel) activity.findViewById(R.id.base_model)).getRecyclerView();
    }

    @Test
    public void openByIdThenLikeAndComment() throws Exception {
        StandIn.signIn("51001");
        long sid = StandIn.server().addStatus("51002", "harbour", new byte[]{3});
        DetailActivity activity = openById(sid);
        View item = statusList(activity).getChildAt(0);
        assertEquals("harbour", ((TextView) item.findViewById(R.id.s_title)).getText().toString());

        // a like, and a second tap takes it back
        for (long count : new long[]{1, 0}) {
            item.findViewById(R.id.btnLike).performClick();
            assertTrue(StandIn.await(() -> {
                try {
                    return statusOnServer(sid).get("likeCount").getAsLong() == count;
                } catch (Exception e) {
                    return false;
                }
            }));
        }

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
        // the post's row shows the sent comment and the count
        assertTrue(StandIn.await(() -> "1".equals(((TextView) ((TextSwitcher) item.findViewById(R.id.commentCount)).getCurrentView()).getText().toString())));
        assertTrue(((TextView) item.findViewById(R.id.comment_1)).getText().toString().contains("lovely light"));
    }

    @Test
    public void ownPostIsRatedThenDeleted() throws Exception {
        StandIn.signIn("51011");
        long sid = StandIn.server().addStatus("51011", "quay", new byte[]{5});
        View item = statusList(openById(sid)).getChildAt(0);

        // the score slider's confirm sends its value (21 as it opens); the server's answer, the
        // average, is shown as it comes
        item.findViewById(R.id.btnRate).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        assertTrue(StandIn.await(() -> shadowOf(RuntimeEnvironment.getApplication()).getShownToasts().stream()
                .anyMatch(t -> t.getView() != null && ((TextView) t.getView().findViewById(R.id.toast_text))
                        .getText().toString().contains("\"msg\":\"21.0\""))));

        // delete asks first; once confirmed the server no longer holds the post
        item.findViewById(R.id.btnDelete).performClick();
        assertTrue(StandIn.await(() -> {
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
            return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                    && ShadowDialog.getLatestDialog().findViewById(R.id.activity_dialog_title) != null;
        }));
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        assertTrue(StandIn.await(() -> {
            try {
                return statusesOnServer(sid).size() == 0;
            } catch (Exception e) {
                return false;
            }
        }));
    }
}
