package com.privetra.fui.bz.social.view.reply;

/**
 * Told when a ReplyView is shown or hidden.
 */
public interface ReplyVisibilityListener {
    void onVisibilityChanged(boolean visible);
}
