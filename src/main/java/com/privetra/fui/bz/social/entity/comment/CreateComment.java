/*
 * Request body for creating a comment, with the sender taken from the signed-in account;
 * targetType is 1 when pid equals targetID and 2 otherwise, matching Comment.
 */
package com.privetra.fui.bz.social.entity.comment;

import com.privetra.account.AccountManager;

public class CreateComment extends CreateParam {

    private final long targetID;
    private final long rootID;
    private final int targetType;

    public CreateComment(long id, long pid, long targetID, String toUID, String content) {
        this.id = id;
        this.targetID = targetID;
        this.rootID = pid;
        this.toUID = toUID;
        this.content = content;
        this.fromUID = AccountManager.getInstance().getUidString();
        this.targetType = pid == targetID ? 1 : 2;
    }
}
