package com.privetra.common.util;

import com.privetra.fui.business.main.bottom.template.color.entity.CipherHelper;

/**
 * The app's hidden strings are read through CipherHelper; this name is what some callers import.
 */
public class StringCrypto {

    public static String decryptText(String text) {
        return CipherHelper.decrypt(text);
    }
}
