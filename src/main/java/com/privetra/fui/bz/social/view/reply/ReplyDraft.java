package com.privetra.fui.bz.social.view.reply;

import android.widget.EditText;

import com.privetra.fui.bz.social.entity.comment.CommentRef;
import com.privetra.fui.bz.social.entity.status.Status;

/**
 * One reply sent from a ReplyView: the status and comment it answers and the trimmed text.
 */
public class ReplyDraft {
    public final Status status;
    public final CommentRef replyTo;
    public final String content;
    /** The text as a new comment of the status. */
    public final String comment;
    public final EditText input;

    public ReplyDraft(Status status, CommentRef replyTo, String text, EditText input) {
        this.status = status;
        this.replyTo = replyTo;
        this.content = text;
        this.comment = text;
        this.input = input;
    }
}
