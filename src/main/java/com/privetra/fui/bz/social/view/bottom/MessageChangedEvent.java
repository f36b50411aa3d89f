package com.privetra.fui.bz.social.view.bottom;

/**
 * EventBus event: the unread messages changed.
 */
public class MessageChangedEvent {
}
