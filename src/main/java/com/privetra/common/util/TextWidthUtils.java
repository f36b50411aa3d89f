package com.privetra.common.util;

import android.text.TextUtils;

public class TextWidthUtils {
    public static String truncateToWidth(String str, float width) {
        if (str == null) {
            return "";
        }
        if (width <= 0) {
            return "";
        }

        int len = str.codePointCount(0, str.length());
        float w = 0;
        int index = 0;
        String result = "";

        // Each character is added before the width is checked again, so the result can exceed
        // width by up to one unit. With width 1.5, "中中中" keeps two characters (width 2), and with
        // width 1, "abc" keeps "ab".
        while (index < len) {
            if (w >= width) {
                break;
            }

            int cp = str.codePointAt(str.offsetByCodePoints(0, index));
            if (isNarrowChar(cp)) {
                w += 0.5;
            } else {
                w += 1;
            }

            ++index;

            int endIndex = str.offsetByCodePoints(0, index);
            result = str.substring(0, endIndex);
        }
        if (str.length() == result.length()) {
        }
        return result;
    }

    public static float measureWidth(String str) {
        if (str == null || "".equals(str)) {
            return 0;
        }
        int len = str.codePointCount(0, str.length());
        float w = 0;

        for (int i = 0; i < len; ++i) {
            int cp = str.codePointAt(str.offsetByCodePoints(0, i));
            if (isNarrowChar(cp)) {
                w += 0.5;
            } else {
                w += 1;
            }
        }
        return w;
    }

    public static String toUnicodeEscape(String original) {
        if (android.text.TextUtils.isEmpty(original)) {
            return original;
        }
        StringBuffer sb = new StringBuffer();
        for (int k = 0; k < original.length(); k++) {
            sb.append("\\u" + String.format(Integer.toHexString(original.charAt(k))));
        }
        return sb.toString();
    }

    public static String fromUnicodeEscape(String escape) {
        StringBuffer sb = new StringBuffer();
        String[] hex = escape.split("\\\\u");
        for (int k = 1; k < hex.length; k++) {
            int data = Integer.parseInt(hex[k], 16);
            sb.append((char) data);
        }
        return sb.length() > 0 ? sb.toString() : escape;
    }

    // narrow characters count as half width
    private static boolean isNarrowChar(int cp) {
        return (cp >= '0' && cp <= '9') // digit
            || (cp >= 'A' && cp <= 'Z') // ABC
            || (cp >= 'a' && cp <= 'z') // abc
            || (cp == ',' || cp == '.' || cp == '+' || cp == '-');// ,.+-
    }

}
