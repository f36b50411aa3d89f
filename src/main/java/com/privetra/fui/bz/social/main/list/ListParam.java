/*
 * Cursor state used by MessageModel, PMDetailModel and PMListModel, adding a user field set
 * through setUser; toString prints it with the inherited cursor, type, subtype and key.
 */
package com.privetra.fui.bz.social.main.list;

import com.privetra.account.entity.UserEntity;
import com.privetra.fui.bz.social.main.base.CursorState;

public class ListParam extends CursorState {
    UserEntity user;

    public void setUser(UserEntity user) {
        this.user = user;
    }

    @Override
    public String toString() {
        return "ListParam{" +
                "user=" + user +
                ", cursor=" + cursor +
                ", type=" + type +
                ", subType=" + subType +
                ", key='" + key + '\'' +
                '}';
    }
}
