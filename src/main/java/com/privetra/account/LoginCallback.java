package com.privetra.account;

import com.privetra.account.entity.UserEntity;

public interface LoginCallback {
    /**
     * user is null when the sign-in failed.
     */
    void onLogin(UserEntity user);
}
