/*
 * Shows a list of users in a bound UserModel view, titled according to the list type. Two static
 * launchers pack user, type, subtype and status title into extras and start it for result with
 * code 12300. Tapping an item opens a profile, and a user returned under request code 12200
 * updates that user's relation in the list. When the type is 1, finish returns the list's users as
 * the result.
 */
package com.privetra.fui.bz.social.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import butterknife.BindView;

import com.privetra.account.AccountManager;
import com.privetra.account.entity.UserEntity;
import com.privetra.activity.DefaultAnimCompatActivity;
import com.privetra.common.util.AppUtils;
import com.privetra.fui.FuiApplication;
import com.privetra.fui.R;
import com.privetra.fui.bz.social.adapter.StatusHolder;
import com.privetra.fui.bz.social.adapter.UserAdapter;
import com.privetra.fui.bz.social.main.list.UserModel;
import com.privetra.fui.bz.social.main.list.Users;
import com.privetra.fui.bz.social.main.profile.ProfileActivity;

public class UserActivity extends DefaultAnimCompatActivity implements UserAdapter.OnItemClickListener {

    @BindView(R.id.listMode)
    public UserModel listMode;

    /**
     * No user entity is passed, so the title falls back to the current user's wording.
     */
    public static void launchWithSubtype(final Activity activity, final long subtype, final int listType,
                                         final String statusTitle) {
        startUserActivity(activity, null, subtype, listType, statusTitle);
    }

    public static void launchWithEntity(final Activity activity, final UserEntity entity, final int listType) {
        // Uses subtype -2 and no status title.
        startUserActivity(activity, entity, -2, listType, null);
    }

    private static void startUserActivity(final Activity activity, final UserEntity entity, final long subtype,
                                          final int listType, final String statusTitle) {
        final Intent intent = new Intent(activity, UserActivity.class);
        final Bundle bundle = new Bundle();
        bundle.putSerializable("user", entity);
        bundle.putInt("type", listType);
        bundle.putLong("subtype", subtype);
        bundle.putString("status_title", statusTitle);
        intent.putExtras(bundle);
        activity.startActivityForResult(intent, 12300);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.social_activity_user);
        // Extras always come from startUserActivity, which sets type, subtype, user and
        // status_title.
        final Bundle bundle = getIntent().getExtras();
        final int type = bundle.getInt("type");
        final String title = buildTitle(type, bundle.getString("status_title"),
                (UserEntity) bundle.getSerializable("user"));
        setToolbarTitle(title);
        listMode.load(bundle);
        listMode.setItemClickListener(this::onItemClick);
    }

    /**
     * Type 1 formats the like string with the status title. Types 2 and 3 append follower or
     * following text to the display name, and any other type uses the app short name. Example:
     * type 3 for a user with a nickname gives the suitable_name pattern filled with that nickname,
     * followed by the following text.
     */
    private String buildTitle(final int type, final String statusTitle, final UserEntity user) {
        switch (type) {
            case 1:
                return String.format(getString(R.string.user_like), StatusHolder.formatLabel(statusTitle));
            case 2:
                return getDisplayName(user) + getString(R.string.user_follower);
            case 3:
                return getDisplayName(user) + getString(R.string.user_following);
            default:
                return getString(R.string.app_short_name);
        }
    }

    /**
     * A null user, the current user or an empty nickname yields the "my" string. Short-circuiting
     * means nickName is never read for a null user.
     */
    public static String getDisplayName(final UserEntity user) {
        return isCurrentUser(user) || TextUtils.isEmpty(user.nickName) ?
                FuiApplication.getInstance().getString(R.string.my) :
                String.format(FuiApplication.getInstance().getString(R.string.suitable_name)
                        , StatusHolder.formatName(user.nickName));
    }

    private static boolean isCurrentUser(final UserEntity user) {
        // A null user counts as the current user; otherwise invite codes are compared with
        // AppUtils.equals.
        return user == null || AppUtils.equals(user.inviteCode, AccountManager.getInstance().getInviteCode());
    }

    @Override
    protected boolean isMoreHidden() {
        return true;
    }

    @Override
    protected boolean onHomeAction(View view) {
        finish();
        return true;
    }

    @Override
    protected boolean onMoreAction(View view) {
        return false;
    }

    @Override
    public void onItemClick(final UserEntity user) {
        ProfileActivity.start(this, user);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Results from other request codes, or without data, are ignored.
        if (12200 == requestCode && data != null) {
            final UserEntity user = (UserEntity) data.getSerializableExtra("user");
            if (user != null && listMode != null) {
                listMode.updateUserRelation(user);
            }
        }
    }

    @Override
    public void finish() {
        // Only list type 1 returns a result, and only when the list has a Users object.
        if (1 == getIntent().getExtras().getInt("type")) {
            final Users users = listMode.getUsers();
            if (users != null) {
                setResult(RESULT_OK, new Intent().putExtra("users", users));
            }
        }
        super.finish();
    }
}
