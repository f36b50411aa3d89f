package com.privetra.common.util;

public class TextFilter {

    /**
     * Keeps what a stamp can draw: drops line breaks and characters outside the basic plane
     * (emoji and other surrogate pairs).
     */
    public static String filter(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c != '\n' && c != '\r' && !Character.isSurrogate(c)) {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
