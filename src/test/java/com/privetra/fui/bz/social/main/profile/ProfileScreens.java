package com.privetra.fui.bz.social.main.profile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.privetra.account.entity.UserEntity;
import com.privetra.fui.bz.social.main.profile.ProfileActivity;
import com.privetra.fui.net.StandIn;

import org.robolectric.Robolectric;

/** Another user's profile, the way the social screens open it; shared by the profile, message and avatar tests. */
public final class ProfileScreens {

    private ProfileScreens() {
    }

    /** A user the signed-in one does not follow yet (relationship 10), as the feed hands one on. */
    public static UserEntity otherUser(String inviteCode, String nickName) {
        UserEntity user = new UserEntity();
        user.inviteCode = inviteCode;
        user.nickName = nickName;
        user.relationship = 10;
        return user;
    }

    /** ProfileActivity started for this user as ProfileActivity.start starts it, after its first fetches. */
    public static ProfileActivity open(UserEntity user) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ProfileActivity.start(host, user);
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class,
                shadowOf(host).getNextStartedActivityForResult().intent).setup().get();
        StandIn.await(() -> false, 1000);
        return profile;
    }
}
