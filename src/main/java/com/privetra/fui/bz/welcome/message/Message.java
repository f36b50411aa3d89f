package com.privetra.fui.bz.welcome.message;

/**
 * A server notice for the home screen, cached as JSON. frequency is how many more times it may be
 * shown.
 */
public class Message {
    private String content;
    private String jumpUrl;
    private int frequency;

    /**
     * Uses up one showing and returns the count before it, so a notice with frequency 1 is shown
     * once more and then dropped.
     */
    public int decreaseFrequency() {
        return frequency--;
    }

    public String getContent() {
        return content;
    }

    public String getJumpUrl() {
        return jumpUrl;
    }
}
