package com.privetra.account.entity;

import java.io.Serializable;

/**
 * Base of the items of the social lists: an id and the time the item was made.
 */
public class SocialBaseListItem implements Serializable {
    private long id;
    private long time;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getRawTime() {
        return time;
    }

    public void setRawTime(long time) {
        this.time = time;
    }
}
