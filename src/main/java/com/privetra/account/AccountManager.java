package com.privetra.account;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.privetra.account.a.QqAccount;
import com.privetra.account.b.WxAccount;
import com.privetra.account.entity.UserEntity;
import com.privetra.common.util.ContextHolder;
import com.privetra.common.util.NetworkUtil;
import com.privetra.common.util.ui.ToastUtils;
import com.privetra.fui.bz.user.events.UserChangeReceiver;
import com.privetra.fui.net.FuiApi;
import com.privetra.net.ResultCallback;

import java.io.IOException;

/**
 * The signed-in user, whichever service (QQ or WeChat) signed it in.
 */
public class AccountManager {

    private static final int ROLE_ADMIN = 1;
    private static final int ROLE_DEVELOPER = 2;
    private static final int ROLE_DEBUG = 4;

    private AccountManager() {
    }

    private static class Holder {
        private static final AccountManager INSTANCE = new AccountManager();
    }

    public static AccountManager getInstance() {
        return Holder.INSTANCE;
    }

    public static Context getContext() {
        return ContextHolder.getContext();
    }

    public static Activity getCurrentActivity() {
        return ContextHolder.getActivity();
    }

    public static String getWxAppId() {
        return AccountInfo.WX_APP_ID;
    }

    public static String getWxAppSecret() {
        return AccountInfo.WX_APP_SECRET;
    }

    public static boolean isAvailable(Context context) {
        return NetworkUtil.isNetworkConnected(context);
    }

    public static void notifyLogin() {
        UserChangeReceiver.getInstance().notifyUserChanged(-1L);
    }

    public static void notifyLogout() {
        UserChangeReceiver.getInstance().notifyUserChanged(-1L);
    }

    public static void notifyShared() {
        ToastUtils.show(R.string.share_success);
    }

    public static void uploadUser(UserEntity user, ResultCallback callback) {
        FuiApi.getInstance().saveUser(getContext(), user, callback);
    }

    public static String uploadUser(UserEntity user) throws IOException {
        return FuiApi.getInstance().requestUserSync(user);
    }

    public static String getAvatarUrl(UserEntity user) {
        return user == null || user.avatar == null ? "" : user.avatar;
    }

    public static String avatarUrlOf(UserEntity user) {
        return getAvatarUrl(user);
    }

    /**
     * The QQ session when QQ signed in, else the WeChat one.
     */
    public AccountSession getSession() {
        if (QqAccount.getInstance().isLoggedIn()) {
            return QqAccount.getInstance();
        }
        return WxAccount.getInstance();
    }

    public boolean isLoggedIn() {
        return getSession().isLoggedIn();
    }

    public UserEntity getUser() {
        AccountSession session = getSession();
        return session.isLoggedIn() ? session.getUser() : null;
    }

    public UserEntity getCurrentUser() {
        return getUser();
    }

    public String getInviteCode() {
        UserEntity user = getUser();
        return user == null || user.inviteCode == null ? "" : user.inviteCode;
    }

    public String getUidString() {
        return getInviteCode();
    }

    public String getUserId() {
        return getInviteCode();
    }

    /**
     * The invite code as a number, 0 when signed out.
     */
    public long getUid() {
        try {
            return Long.parseLong(getInviteCode());
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    public String getUserSourceId() {
        UserEntity user = getUser();
        return user == null ? "" : user.sourceID;
    }

    public String getAccount() {
        return getUserSourceId();
    }

    public String getUnionId() {
        UserEntity user = getUser();
        return user == null ? "" : user.unionID;
    }

    public int getUserSource() {
        UserEntity user = getUser();
        return user == null ? 0 : user.source;
    }

    public String getAvatar() {
        UserEntity user = getUser();
        return user == null ? null : user.avatar;
    }

    public String getAvatarUrl() {
        return getAvatarUrl(getUser());
    }

    /**
     * Signed in with a phone number given.
     */
    public boolean isAuthorized() {
        UserEntity user = getUser();
        return user != null && !TextUtils.isEmpty(user.phone);
    }

    public boolean isNewUser() {
        UserEntity user = getUser();
        return user != null && user.newUser;
    }

    public boolean isAdmin() {
        return hasRole(ROLE_ADMIN);
    }

    public boolean isDeveloper() {
        return hasRole(ROLE_DEVELOPER);
    }

    public boolean isDebugMode() {
        return hasRole(ROLE_DEBUG);
    }

    public boolean isPrivileged() {
        return isAdmin() || isDeveloper();
    }

    private boolean hasRole(int role) {
        UserEntity user = getUser();
        return user != null && (user.role & role) != 0;
    }

    /**
     * Takes the server's reply to /fui/users/query; true when the user was updated.
     */
    public boolean updateUser(String json) {
        if (!isLoggedIn()) {
            return false;
        }
        return AccountSession.parseUser(getContext(), json) != null;
    }

    public void updateProfile(String nickName, String describe, String phone, String avatarUrl, String audioUrl) {
        UserEntity user = getUser();
        if (user == null) {
            return;
        }
        user.nickName = nickName;
        user.describe = describe;
        user.phone = phone;
        user.avatar = avatarUrl;
        user.audioDescribe = audioUrl;
        getSession().saveUser(user);
    }

    /**
     * Adds delta (1 follow, -1 unfollow) to the following count; false when nothing changed.
     */
    public boolean applyRelationChange(int delta) {
        UserEntity user = getUser();
        if (user == null || delta == 0) {
            return false;
        }
        user.followingCount = Math.max(0, user.followingCount + delta);
        getSession().saveUser(user);
        return true;
    }
}
