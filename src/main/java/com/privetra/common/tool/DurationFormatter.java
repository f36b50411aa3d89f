/*
 * Turns an integer duration into display text: a lifelong label when YearUtil reports the 2016
 * case, a day count for values above 10000, and otherwise a month, year, or year-and-month string
 * built from localized format resources.
 */
package com.privetra.common.tool;

import android.content.Context;

import com.privetra.fui.FuiApplication;
import com.privetra.fui.R;
import com.privetra.fui.net.entity.product.YearUtil;

public class DurationFormatter {
    public static String formatDuration(int duration) {
        Context context = FuiApplication.getInstance();
        if (YearUtil.isYear2016(duration)) {
            //终身
            return context.getString(R.string.life_long);
        }
        // Values above 10000 hold a day count offset by 10000, so 10030 gives "30天".
        if (duration > 10000) {
            return (duration - 10000) + "天";
        }
        //year
        if (duration / 12 < 1) {
            return String.format(context.getString(R.string.month_format), duration);
        }
        //month
        if (duration % 12 < 1) {
            return String.format(context.getString(R.string.year_format), duration / 12);
        }
        // Mixed durations split into whole years and leftover months, so 14 gives 1 and 2.
        return String.format(context.getString(R.string.year_month_format), duration / 12, duration % 12);
    }
}
