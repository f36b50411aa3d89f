/*
 * Decodes Base64 text to raw bytes through Android's Base64 with DEFAULT flags.
 */
package com.privetra.common.image;

public class Base64Utils {
    public static byte[] decode(String str) {
        return android.util.Base64.decode(str, android.util.Base64.DEFAULT);
    }
}
