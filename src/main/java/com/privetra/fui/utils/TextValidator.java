package com.privetra.fui.utils;

/**
 * Texts users publish (names, descriptions, titles, comments). An empty text passes; control
 * characters other than line breaks and tabs, and unpaired surrogates, do not.
 */
public class TextValidator {

    public static boolean isValid(CharSequence text) {
        if (text == null) {
            return true;
        }
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (Character.isISOControl(c) && c != '\n' && c != '\r' && c != '\t') {
                return false;
            }
            if (Character.isHighSurrogate(c)) {
                if (i + 1 >= text.length() || !Character.isLowSurrogate(text.charAt(i + 1))) {
                    return false;
                }
                i++;
            } else if (Character.isLowSurrogate(c)) {
                return false;
            }
        }
        return true;
    }
}
