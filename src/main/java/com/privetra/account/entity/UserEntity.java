package com.privetra.account.entity;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * A signed-in user: the token fields come from the QQ or WeChat sign-in, the rest from the server.
 */
public class UserEntity implements Serializable, Cloneable {
    private static final long serialVersionUID = 1L;

    public String token;
    public String expires;
    public String sourceID;
    public String unionID;
    /** 1 QQ, 2 WeChat. */
    public int source;

    public String inviteCode;
    public String nickName;
    public String avatar;
    public String describe;
    public String audioDescribe;
    public String phone;
    /** 1 male, 2 female, 0 unknown (WeChat's "sex"). */
    public int gender;
    public int relationship;
    /** 0 none, 1 VIP, 2 gold VIP. */
    public int vip;
    /** Bits set by the server: 1 admin, 2 developer, 4 debug. */
    public int role;
    public boolean newUser;

    public long likedCount;
    public long statusCount;
    public long followerCount;
    public long followingCount;

    public UserEntity() {
    }

    public UserEntity(String openId, String token, String expires) {
        this.sourceID = openId;
        this.token = token;
        this.expires = expires;
    }

    public boolean valid() {
        return !TextUtils.isEmpty(sourceID) && !TextUtils.isEmpty(token);
    }

    public void clear() {
        token = null;
        expires = null;
        sourceID = null;
        unionID = null;
        inviteCode = null;
    }

    public UserEntity setNickName(String nickName) {
        this.nickName = nickName;
        return this;
    }

    public UserEntity setAvatar(String avatar) {
        this.avatar = avatar;
        return this;
    }

    public UserEntity setGender(int gender) {
        this.gender = gender;
        return this;
    }

    public UserEntity setSource(int source) {
        this.source = source;
        return this;
    }

    public void setLikedCount(long likedCount) {
        this.likedCount = likedCount;
    }

    public void setStatusCount(long statusCount) {
        this.statusCount = statusCount;
    }

    public boolean isVIP() {
        return vip > 0;
    }

    public boolean isGoldVIP() {
        return vip >= 2;
    }

    /**
     * QQ answers "男" or "女".
     */
    public static int getGenderByString(String gender) {
        if ("男".equals(gender)) {
            return 1;
        }
        if ("女".equals(gender)) {
            return 2;
        }
        return 0;
    }

    /**
     * A detached copy to send to the server, so that editing it leaves the signed-in user as it is.
     */
    public UserEntity forServerUser() {
        return clone();
    }

    @Override
    public UserEntity clone() {
        try {
            return (UserEntity) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public String toString() {
        return "UserEntity{inviteCode=" + inviteCode + ", nickName=" + nickName + ", source=" + source + '}';
    }
}
