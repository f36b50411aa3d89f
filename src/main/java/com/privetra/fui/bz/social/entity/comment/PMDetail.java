package com.privetra.fui.bz.social.entity.comment;

/**
 * One private message of a conversation.
 */
public class PMDetail extends SimpleMessage {

    public PMDetail() {
    }

    /**
     * The message just sent, shown before the server lists it.
     */
    public PMDetail(CreatePM pm) {
        setId(pm.id);
        setRawTime(System.currentTimeMillis());
        content = pm.content;
        selfOwner = true;
    }
}
