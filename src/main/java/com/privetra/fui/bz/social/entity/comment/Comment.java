/*
 * Represents a comment or a reply on a post and submits it when constructed. Passing a CommentRef
 * makes it a reply, with targetType 2, aimed at the referenced comment and its author. Passing
 * null makes it a top-level comment, with targetType 1, aimed at the post. The author is the
 * signed-in user, and CommentCreator receives the new id and targets at the end of the
 * constructor.
 */
package com.privetra.fui.bz.social.entity.comment;

import com.privetra.account.AccountManager;
import com.privetra.account.entity.UserEntity;
import com.privetra.base.IdGenerator;
import com.privetra.common.image.DateUtil;
import com.privetra.common.util.TextWidthUtils;
import com.privetra.fui.biz.social.main.action.CommentCreator;

public class Comment extends SimpleMessage {


    public final int targetType;
    public final long rootID;
    public final long targetID;
    public final UserEntity author;
    public String cover;
    private UserEntity receiver;

    public Comment(long pid, CommentRef ref, String fromUID, String content) {
        boolean boolRef = ref != null;
        // For a top-level comment the receiving uid is the fromUID argument itself, not a
        // referenced author.
        String toUID = boolRef ? ref.getAuthor().inviteCode : fromUID;
        targetType = boolRef ? 2 : 1;

        setId(IdGenerator.nextId());
        super.content = content;
        this.rootID = pid;
        this.targetID = boolRef ? ref.getId() : pid;
        setRawTime(System.currentTimeMillis());
        if (boolRef) {
            receiver = ref.getAuthor();
        }
        // Assumes getUser() returns a user; the object its clone() returns becomes the author,
        // with relationship set to 1.
        this.author = (UserEntity) AccountManager.getInstance().getUser().clone();
        this.author.relationship = 1;

        // Runs last, so the id, rootID and targetID passed on are already set; each constructed
        // Comment sends a create request.
        CommentCreator.getInstance().createComment(getId(), pid, this.targetID, toUID, content);
    }

    public String getFromUUrl() {
        return getFromUUrl(this.author);
    }

    public String getFromUName() {
        return getFromUName(this.author);
    }

    /**
     * With a receiver it still counts as main when targetID equals rootID, e.g. both 10; a reply
     * to comment 42 under post 10 does not.
     */
    public boolean isMainComment() {
        if (receiver == null) {
            return true;
        }
        return targetID == rootID;
    }

    public String getToUName() {
        return receiver == null ? "" : TextWidthUtils.truncateToWidth(receiver.nickName, 8.0F);
    }

    @Override
    public String getTime() {
        return DateUtil.formatRelative(getRawTime());
    }

    @Override
    public String toString() {
        return "Comment{" +
                "id=" + getId() +
                ", rootID=" + rootID +
                ", targetID=" + targetID +
                ", targetType=" + targetType +
                ", state=" + state +
                ", fromUID=" + fromUID +
                ", toUID=" + toUID +
                ", content='" + content + '\'' +
                ", time=" + getRawTime() +
                ", author=" + author +
                ", cover='" + cover + '\'' +
                '}';
    }
}
