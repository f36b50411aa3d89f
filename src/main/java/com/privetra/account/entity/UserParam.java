package com.privetra.account.entity;

/**
 * Body of POST /fui/social/users. type 1 likers of status subType, 2 followers and 3 following of
 * fromUID, 4 search by key (subType bits: 1 name, 2 describe).
 */
public class UserParam {
    private final int type;
    private final long cursor;
    private final long subType;
    private String key;
    private String fromUID;

    public UserParam(int type, long cursor, long subType) {
        this.type = type;
        this.cursor = cursor;
        this.subType = subType;
    }

    public UserParam(int type, long cursor, String key, long subType) {
        this(type, cursor, subType);
        this.key = key;
    }

    public void setFromUID(String fromUID) {
        this.fromUID = fromUID;
    }
}
