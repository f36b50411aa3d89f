package com.privetra.account.entity;

import com.privetra.account.AccountManager;

/**
 * Body of POST /fui/social/relation: code 1 follows, 2 unfollows the user toUID.
 */
public class RelationParam {
    private final String toUID;
    private final String fromUID;
    private final int type;

    public RelationParam(String inviteCode, int code) {
        this.toUID = inviteCode;
        this.type = code;
        this.fromUID = AccountManager.getInstance().getUidString();
    }
}
