/*
 * Holds the fields of a like request: the target id, the receiving user, and the sender, which the
 * constructor takes from the signed-in account.
 */
package com.privetra.fui.bz.social.entity;

import com.privetra.account.AccountManager;

import java.io.Serializable;

public class LikeParam implements Serializable {

    private long targetID;
    private String toUID;
    private String fromUID;
    public long type;

    public LikeParam(long targetID, String toUID) {
        this.targetID = targetID;
        this.toUID = toUID;
        this.fromUID = AccountManager.getInstance().getUidString();
    }
}
