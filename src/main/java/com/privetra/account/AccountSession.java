package com.privetra.account;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.privetra.account.entity.UserEntity;
import com.privetra.common.util.PersistUtil;
import com.privetra.net.result.Result;
import com.privetra.net.result.ResultCodeHandler;
import com.privetra.track.Logger;

import java.lang.reflect.Type;

/**
 * One sign-in service (QQ or WeChat) and the user it signed in.
 */
public abstract class AccountSession {

    public abstract UserEntity getUser();

    public abstract void saveUser(UserEntity userEntity);

    public abstract void loadUser();

    public abstract boolean isLoggedIn();

    public abstract boolean logout(Context context);

    public abstract void login(Context context, LoginCallback callback);

    /**
     * Reads the server's answer to the user upload. On code 0 the server's fields are copied into
     * user and it is saved; any other code goes to ResultCodeHandler and nothing is saved.
     */
    public boolean handleLoginResponse(Context context, UserEntity user, String json) {
        Result<UserEntity> result = parseResult(json);
        if (result == null || user == null) {
            return false;
        }
        if (result.getCode() != 0) {
            ResultCodeHandler.handleResultCode(result.getCode());
            return false;
        }
        copyServerFields(result.getData(), user);
        saveUser(user);
        return true;
    }

    /**
     * Signs out and forgets the stored user.
     */
    public void clear(Context context) {
        logout(context);
    }

    /**
     * Parses a server reply holding the current user. On code 0 its fields go into the signed-in
     * user, which is saved and returned; otherwise null.
     */
    public static UserEntity parseUser(Context context, String json) {
        Result<UserEntity> result = parseResult(json);
        if (result == null || result.getCode() != 0 || result.getData() == null) {
            return null;
        }
        AccountSession session = AccountManager.getInstance().getSession();
        UserEntity user = session.getUser();
        if (user == null) {
            return result.getData();
        }
        copyServerFields(result.getData(), user);
        session.saveUser(user);
        return user;
    }

    private static Result<UserEntity> parseResult(String json) {
        Type type = new TypeToken<Result<UserEntity>>() {
        }.getType();
        try {
            return PersistUtil.gson.fromJson(json, type);
        } catch (RuntimeException e) {
            Logger.log("AccountSession", e, "");
            return null;
        }
    }

    /**
     * The sign-in fields (token, expires, sourceID, unionID, source) stay the local ones.
     */
    static void copyServerFields(UserEntity from, UserEntity to) {
        if (from == null) {
            return;
        }
        to.inviteCode = from.inviteCode;
        if (from.nickName != null) {
            to.nickName = from.nickName;
        }
        if (from.avatar != null) {
            to.avatar = from.avatar;
        }
        to.describe = from.describe;
        to.audioDescribe = from.audioDescribe;
        to.phone = from.phone;
        to.vip = from.vip;
        to.role = from.role;
        to.newUser = from.newUser;
        to.likedCount = from.likedCount;
        to.statusCount = from.statusCount;
        to.followerCount = from.followerCount;
        to.followingCount = from.followingCount;
    }
}
