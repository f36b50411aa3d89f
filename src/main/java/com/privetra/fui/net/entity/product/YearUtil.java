/*
 * Helpers over int values: display formatting and a range check of 1 through 2016 inclusive.
 */
package com.privetra.fui.net.entity.product;

import com.privetra.common.tool.DurationFormatter;

public class YearUtil {

    public static String toDisplayName(int year) {
        return DurationFormatter.formatDuration(year);
    }

    public static boolean isValidYear(int y) {
        return y <= 2016 && y >= 1;
    }

    public static boolean isYear2016(int y) {
        return y == 2016;
    }

}
