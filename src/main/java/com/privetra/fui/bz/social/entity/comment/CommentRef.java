/*
 * Captures the id, author and root id of an existing Comment so a reply can be built from it; the
 * Comment constructor reads getId() and getAuthor().inviteCode from this.
 */
package com.privetra.fui.bz.social.entity.comment;

import com.privetra.account.entity.UserEntity;

import java.io.Serializable;

public class CommentRef implements Serializable {

    private final long id;
    private final UserEntity author;
    private final long rootID;

    private CommentRef(long id, UserEntity author, long rootID) {
        this.id = id;
        this.author = author;
        this.rootID = rootID;
    }

    public CommentRef(Comment comment) {
        this(comment.getId(), comment.author, comment.rootID);
    }

    public long getId() {
        return id;
    }

    public UserEntity getAuthor() {
        return author;
    }

    public long getRootID() {
        return rootID;
    }
}
