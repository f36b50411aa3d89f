package com.privetra.account;

import com.privetra.account.entity.UserEntity;

public class AccountInfo {
    private static final String QQ_APP_ID = "YOUR_QQ_APP_ID";
    static final String WX_APP_ID = "YOUR_WX_APP_ID";
    static final String WX_APP_SECRET = "YOUR_WX_APP_SECRET";

    public static String getQqAppId() {
        return QQ_APP_ID;
    }

    public static String getUserId() {
        return AccountManager.getInstance().getUserId();
    }

    public static String getUserToken() {
        UserEntity user = AccountManager.getInstance().getUser();
        return user == null ? "" : user.token;
    }
}
