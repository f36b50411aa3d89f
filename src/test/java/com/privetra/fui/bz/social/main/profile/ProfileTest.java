package com.privetra.fui.bz.social.main.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.privetra.common.util2.ShadowIntegrityChecker;
import com.privetra.fui.FuiApplication;
import com.privetra.fui.R;
import com.privetra.fui.bz.social.main.SocialActivity;
import com.privetra.fui.bz.social.main.UserActivity;
import com.privetra.fui.bz.social.main.flow.FlowModel;
import com.privetra.fui.net.StandIn;
import com.privetra.fui.utils.ShadowSecureConfig;
import com.privetra.fui.utils.prefs.AppPreferences;
import com.privetra.net.ApiClient;
import com.privetra.w.input.XEditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

/**
 * Profiles: another user's profile from a status avatar shows the server's user, follows them and
 * lists their followers under their name;
 * the own profile pane of the social home opens the editor, whose new nickname reaches the server;
 * shown from the bottom bar half an hour after its last check, it fetches the account again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = FuiApplication.class, shadows = {ShadowIntegrityChecker.class, ShadowSecureConfig.class})
public class ProfileTest {

    private static JsonObject userOnServer(String uid) {
        try {
            String json = ApiClient.get(StandIn.url() + "/fui/users/query/" + uid + "?uid=53001");
            return JsonParser.parseString(json).getAsJsonObject().getAsJsonObject("data");
        } catch (Exception e) {
            return new JsonObject();
        }
    }

    @Test
    public void otherUsersProfileListsPostsAndFollows() {
        StandIn.signIn("53001");
        StandIn.server().addStatus("53002", "pier", new byte[]{4});
        ProfileActivity activity = ProfileScreens.open(ProfileScreens.otherUser("53002", "Cid"));
        assertEquals("Cid", ((TextView) activity.findViewById(R.id.tv_user_name)).getText().toString());

        // the first tab, resumed when the profile is shown, lists their post (a picture row)
        RecyclerView posts = ((FlowModel) activity.findViewById(R.id.base_model)).getRecyclerView();
        assertTrue(StandIn.await(() -> {
            posts.measure(0, 0);
            posts.layout(0, 0, 1080, 4000);
            for (int i = 0; i < posts.getChildCount(); i++) {
                if (posts.getChildAt(i).findViewById(R.id.image) != null) return true;
            }
            return false;
        }));

        activity.findViewById(R.id.pro_follow).performClick();
        assertTrue(StandIn.await(() -> userOnServer("53002").has("relationship")
                && userOnServer("53002").get("relationship").getAsInt() == 11));

        // their followers list is titled with their name
        activity.findViewById(R.id.follower).performClick();
        UserActivity followers = Robolectric.buildActivity(UserActivity.class,
                shadowOf(activity).getNextStartedActivityForResult().intent).setup().get();
        assertEquals("Cid's followers", ((TextView) followers.findViewById(R.id.title_text)).getText().toString());
    }

    @Test
    public void ownProfileEditSavesTheNickname() {
        StandIn.signIn("53003");
        ActivityController<SocialActivity> home = Robolectric.buildActivity(SocialActivity.class).setup();
        SocialActivity social = home.get();
        social.findViewById(R.id.me).performClick();
        StandIn.await(() -> false, 1000);
        social.findViewById(R.id.profile_fragment).findViewById(R.id.p_a).performClick();
        Intent edit = shadowOf(social).getNextStartedActivity();
        assertEquals(ProfileEditActivity.class.getName(), edit.getComponent().getClassName());

        ProfileEditActivity activity = Robolectric.buildActivity(ProfileEditActivity.class, edit).setup().get();
        ((XEditText) activity.findViewById(R.id.pro_name)).setText("Bea");
        activity.onMoreAction(null);
        assertTrue(StandIn.await(() -> "Bea".equals(userOnServer("53003").has("nickName") ? userOnServer("53003").get("nickName").getAsString() : null)));
        home.destroy(); // it stays on the app-wide event bus otherwise
    }

    @Test
    public void ownProfileShownAgainFetchesTheAccount() throws Exception {
        StandIn.signIn("53004");
        ActivityController<SocialActivity> home = Robolectric.buildActivity(SocialActivity.class).setup();
        SocialActivity social = home.get();
        try {
            StandIn.await(() -> false, 1000);
            // renamed elsewhere, and the last check is half an hour old
            ApiClient.doPost(StandIn.url() + "/fui/user/update?uid=53004", Collections.singletonMap("nickName", "Dee"));
            AppPreferences.setLastFetchProfile(social, 0);

            social.findViewById(R.id.me).performClick();
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            TextView name = social.findViewById(R.id.profile_fragment).findViewById(R.id.tv_user_name);
            assertTrue(StandIn.await(() -> "Dee".equals(name.getText().toString())));
        } finally {
            home.destroy();
        }
    }
}
