/*
 * Text helpers: nested small tags, mobile-number matching, trimming class names, formatting
 * doubles to three decimals and joining values with a separator. Every join overload puts the
 * separator only between items and throws when an item's text already contains it, so the result
 * can be split back without ambiguity; the float join formats each value through formatDouble
 * first.
 */
package com.privetra.common.util;

import android.app.Activity;
import android.text.TextUtils;

import com.privetra.common.image.MathUtils;

import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

public class StringUtil {

    /**
     * Opening and closing tags are written in equal numbers, so the appended markup stays balanced
     * around origin.
     */
    public static void appendSmall(StringBuilder sb, String origin) {
        final int times = 5;
        for (int i = 0; i < times; i++) {
            sb.append("<small>");
        }
        sb.append(origin);
        for (int i = 0; i < times; i++) {
            sb.append("</small>");
        }
    }

    public static boolean isMobileNumber(String number) {
        // Null and empty input return false before any regex work.
        if (TextUtils.isEmpty(number)) return false;

        // Optional +86 or 0086 country prefix, followed by any amount of whitespace.
        String prepare = "((\\+86|0086)?\\s*)";
        String PhoneNumberRegex = prepare + "((134[0-8]\\d{7})|" + "(((13([0-3]|[5-9]))|(14[5-9])|15([0-3]|[5-9])|" +
                "(16(2|[5-7]))|17([0-3]|[5-8])|18[0-9]|" +
                "19(1|[8-9]))\\d{8})|(14(0|1|4)0\\d{7})|(1740([0-5]|[6-9]|[10-12])\\d{6}))";
        // Pattern.matches requires the whole string to match, so any trailing character fails; the
        // pattern is compiled again on each call.
        return Pattern.matches(PhoneNumberRegex, number);
    }

    public static String getActivityName(Activity activity) {
        if (activity == null) {
            return "";
        }
        // Short class names such as ".ui.Home" lose their package part in getSimpleName, giving
        // "Home".
        return getSimpleName(activity.getComponentName().getShortClassName());
    }

    public static String getSimpleName(String name) {
        // Null or empty names come back as given.
        if (TextUtils.isEmpty(name)) {
            return name;
        }
        // "com.app.MainActivity" gives "MainActivity"; with no dot lastIndexOf is -1, so the whole
        // name is returned.
        return name.substring(name.lastIndexOf(".") + 1);
    }

    public static String formatDouble(double value) {
        // Values within MathUtils.approximatelyEqual of zero print as "0" rather than "0.000" or
        // "-0.000".
        if (MathUtils.approximatelyEqual(value, 0.0)) {
            return "0";
        }
        // Always a decimal point, whatever the device locale, so joins and parseFloat accept it.
        // 1.23456 gives "1.235".
        return String.format(Locale.US, "%.3f", value);
    }

    /**
     * Each int is checked as text, so a '-' separator throws on any negative value; an empty array
     * gives "".
     */
    public static String join(int[] array, char separator) {
        if (array == null) return null;

        StringBuilder builder = new StringBuilder();
        int i = 0;
        for (int data : array) {
            checkNoSeparator(separator, data);
            builder.append(data);
            if (i < array.length - 1) {
                builder.append(separator);
            }
            i++;
        }
        return builder.toString();
    }

    public static String join(float[] array, char separator) {
        if (array == null) return null;

        StringBuilder builder = new StringBuilder();
        int i = 0;
        for (float data : array) {
            // 0.5f becomes "0.500", so a '.' separator throws for every value not printed as "0".
            String convert = formatDouble(data);
            checkNoSeparator(separator, convert);
            builder.append(convert);
            if (i < array.length - 1) {
                builder.append(separator);
            }
            i++;
        }
        return builder.toString();
    }

    public static String join(char separator, List<String> list) {
        if (list == null) return null;

        StringBuilder builder = new StringBuilder();
        int i = 0;
        for (Object data : list) {
            checkNoSeparator(separator, data);
            builder.append(data);
            if (i < list.size() - 1) {
                builder.append(separator);
            }
            i++;
        }
        return builder.toString();
    }

    /**
     * join(',', "a", 1, null) gives "a,1,null": null items pass the check and are appended as
     * "null".
     */
    public static String join(char separator, Object... array) {
        if (array == null) return null;

        StringBuilder builder = new StringBuilder();
        int i = 0;
        for (Object data : array) {
            checkNoSeparator(separator, data);
            builder.append(data);
            if (i < array.length - 1) {
                builder.append(separator);
            }
            i++;
        }
        return builder.toString();
    }

    /**
     * Tests the same String.valueOf text that the join then appends.
     */
    private static void checkNoSeparator(char separator, Object data) {
        if (data == null) {
            return;
        }
        if (String.valueOf(data).contains(String.valueOf(separator))) {
            throw new IllegalArgumentException("Join: " + separator + " not good for: " + data);
        }
    }

    public static String joinArray(float[] array, char separator) {
        return join(array, separator);
    }

    public static String joinList(char separator, List<String> list) {
        return join(separator, list);
    }
}
