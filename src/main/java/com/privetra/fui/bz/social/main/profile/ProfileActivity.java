/*
 * Shows another user's profile inside a ProfileFragment and reports a changed relationship back to
 * the caller. start() opens the screen only for a non-null user whose feature is not blocked, and
 * passes the user as an extra. The extra's relationship value is saved in onCreate, and finish()
 * compares it with the fragment's current user. While the activity exists it is registered with
 * the UserChangeReceiver singleton, which forwards user changes to the fragment.
 */
package com.privetra.fui.bz.social.main.profile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.privetra.account.entity.UserEntity;
import com.privetra.activity.DefaultAnimActivity;
import com.privetra.common.util.ActivityUtils;
import com.privetra.fui.R;
import com.privetra.fui.bz.user.events.UserChangeReceiver;
import com.privetra.fui.utils.prefs.AppPreferences;

import java.io.Serializable;

public class ProfileActivity extends DefaultAnimActivity implements UserChangeReceiver.UserChangeListener {
    /**
     * Returns without starting anything when the user is null or the feature check fails, so
     * callers get no result in those cases. Otherwise the request code is 12200.
     */
    public static void start(Activity activity, UserEntity user) {
        if (user == null) {
            return;
        }
        if (!hasPermission(activity)) {
            return;
        }
        Intent intent = new Intent(activity, ProfileActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("user", user);
        intent.putExtras(bundle);
        activity.startActivityForResult(intent, 12200);
    }

    private static boolean hasPermission(Context context) {
        return !AppPreferences.isFeatureBlocked(context, new int[]{121});
    }

    private ProfileFragment profileFragment;
    /**
     * -1 until readUserExtra finds a UserEntity; it is compared in finish() to decide whether a
     * result is sent.
     */
    private int originalRelationship = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The listener is registered before profileFragment is assigned, which is why
        // onUserChanged checks for a null fragment.
        UserChangeReceiver.getInstance().addListener(this);
        Bundle bundle = getIntent().getExtras();
        readUserExtra(bundle);
        profileFragment = new ProfileFragment(this);
        profileFragment.setArguments(bundle);
        setContentView(profileFragment);
        profileFragment.setUpProfile();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The refresh waits twice the duration_activity_alpha integer resource, so with a value of
        // 300 it runs after 600 ms.
        postDelayed(() -> refreshProfile(), getResources().getInteger(R.integer.duration_activity_alpha) * 2);
    }

    private void refreshProfile() {
        profileFragment.onSelectedChanged(false);
    }

    private void readUserExtra(Bundle bundle) {
        if (bundle == null) {
            return;
        }
        Serializable user = bundle.getSerializable("user");
        if (user instanceof UserEntity) {
            originalRelationship = ((UserEntity) user).relationship;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the listener here keeps the singleton from calling back into a destroyed
        // activity.
        UserChangeReceiver.getInstance().removeListener(this);
    }

    @Override
    public void finish() {
        UserEntity user = profileFragment.getUser();
        // A result is set only when the relationship changed; otherwise setResult is never called
        // and the caller gets Android's default RESULT_CANCELED. Example: relationship 1 when
        // opened and 0 now returns RESULT_OK with the updated user.
        if (user != null && user.relationship != originalRelationship) {
            setResult(RESULT_OK, new Intent().putExtra("user", user));
        }
        super.finish();
    }

    @Override
    public void onUserChanged(UserEntity user, long bitFlags) {
        // Changes that arrive after the activity stops being alive, or before the fragment exists,
        // are ignored.
        if (!ActivityUtils.isAlive(this)) {
            return;
        }
        if (profileFragment == null) {
            return;
        }
        profileFragment.onUserChanged(user, bitFlags);
    }
}
