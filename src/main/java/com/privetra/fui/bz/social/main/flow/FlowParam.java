/*
 * Cursor state for FlowModel that also holds the user whose flow is shown; FlowModel.load stores
 * it and fetchPage reads its inviteCode for subtype 11.
 */
package com.privetra.fui.bz.social.main.flow;

import com.privetra.account.entity.UserEntity;
import com.privetra.fui.bz.social.main.base.CursorState;

class FlowParam extends CursorState {
    UserEntity user;

    public void setUser(UserEntity user) {
        this.user = user;
    }

    public UserEntity getUser() {
        return user;
    }

    @Override
    public String toString() {
        return "FlowParam{" +
                "cursor=" + cursor +
                ", type=" + type +
                ", user=" + user +
                ", subType=" + subType +
                ", key='" + key + '\'' +
                '}';
    }
}
