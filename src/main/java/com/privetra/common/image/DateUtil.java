package com.privetra.common.image;

import com.privetra.common.R;
import com.privetra.common.util.ContextHolder;
import com.privetra.track.Logger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

@SuppressWarnings("unused")
public class DateUtil {

    /**
     * These are ints. WEEK is 604,800,000, which still fits in an int.
     */
    public static int SECOND = 1000;
    public static int MINUTE = 60 * SECOND;
    public static int HOUR = 60 * MINUTE;
    public static int DAY = 24 * HOUR;
    public static int WEEK = 7 * DAY;
    public static int SECOND_MILLIS = SECOND;

    public static long daysToMillis(long days) {
        // Because days is a long, the product is computed as a long. For example, 30 days gives
        // 2,592,000,000, which is past the int range but correct here.
        return days * DAY;
    }

    public static String compactToDisplay(String dateString) {
        SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
        long date = 0;
        try {
            // If parsing fails, an empty string is returned.
            date = fmt.parse(dateString).getTime();
        } catch (ParseException e) {
            return "";
        }
        return formatDateTime(date);
    }

    public static String formatDateTime(long date) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
        return formatter.format(new Date(date));
    }

    public static String formatDate(long date) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        return formatter.format(new Date(date));
    }

    public static String getTimestamp() {
        return currentTimestamp();
    }

    public static String currentTimestamp() {
        return formatMillis(System.currentTimeMillis());
    }

    /**
     * @return yyyyMMddHHmmssSSS
     */
    public static String formatMillis(long millis) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US);
        return formatter.format(new Date(millis));
    }

    public static String formatCompactDate(long millis) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd", Locale.US);
        return formatter.format(new Date(millis));
    }

    public static int compareDays(long dateLeft, long dateRight) {
        // The result is only a sign, not a count of days. Comparing yyyyMMdd strings matches date
        // order for four-digit years. Both dates use the default time zone.
        return formatCompactDate(dateLeft).compareTo(formatCompactDate(dateRight));
    }

    public static String formatTodayLong() {
        return new SimpleDateFormat("MMMM d, yyyy", Locale.US).format(Calendar.getInstance().getTime());
    }

    public static String nowCompact() {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
        return formatter.format(new Date(System.currentTimeMillis()));
    }

    public static long parseMonthDayYear(String value) {
        // Returns 0 on a parse failure, which can't be told apart from the epoch itself.
        SimpleDateFormat fmt = new SimpleDateFormat("MMdd/yyyy", Locale.US);
        try {
            Date date = fmt.parse(value);
            return date.getTime();
        } catch (ParseException e) {
            Logger.logError("JoeyFui", e, value);
            return 0;
        }

    }

    public static String formatMonthDayYear(long date) {
        return new SimpleDateFormat("MMdd/yyyy", Locale.US).format(new Date(date));
    }

    public static String currentSeason() {
        Calendar calendar = Calendar.getInstance();
        int calDay = calendar.get(Calendar.DAY_OF_MONTH);
        // Calendar.MONTH is zero-based, hence the +1.
        int calMonth = calendar.get(Calendar.MONTH) + 1;

        String sea = "";
        // Each season starts on the 16th of Dec, Mar, Jun or Sep and ends on the 15th three months
        // later. The four ranges cover every calendar day, so an empty string is not returned for
        // a real date.
        if ((calMonth == 12 && calDay >= 16 && calDay <= 31) || (calMonth == 1 && calDay >= 1 && calDay <= 31) ||
                (calMonth == 2 && calDay >= 1 && calDay <= 29) || (calMonth == 3 && calDay >= 1 && calDay <= 15)) {
            sea = "Winter";//Winter
        } else if ((calMonth == 3 && calDay >= 16 && calDay <= 31) || (calMonth == 4 && calDay >= 1 && calDay <= 30) ||
                (calMonth == 5 && calDay >= 1 && calDay <= 31) || (calMonth == 6 && calDay >= 1 && calDay <= 15)) {
            sea = "Spring";//Spring
        } else if ((calMonth == 6 && calDay >= 16 && calDay <= 30) || (calMonth == 7 && calDay >= 1 && calDay <= 31) ||
                (calMonth == 8 && calDay >= 1 && calDay <= 31) || (calMonth == 9 && calDay >= 1 && calDay <= 15)) {
            sea = "Summer";//Summer
        } else if ((calMonth == 9 && calDay >= 16 && calDay <= 30) || (calMonth == 10 && calDay >= 1 && calDay <= 31) ||
                (calMonth == 11 && calDay >= 1 && calDay <= 30) || (calMonth == 12 && calDay >= 1 && calDay <= 15)) {
            sea = "Fall";//Fall
        }
        return sea;
    }

    public static String formatRelative(long time) {
        // A time in the future gives a negative interval and falls into the "just now" branch.
        long interval = System.currentTimeMillis() - time;
        if (interval < 3 * MINUTE) {
            return getString(R.string.time_just_now);
        } else if (interval < HOUR) {
            return interval / MINUTE + getString(R.string.time_minute_ago);
        } else if (time >= startOfToday()) {
            return interval / HOUR + getString(R.string.time_hour_ago);
        } else if (time >= startOfToday() - 7 * DAY) {
            // The cutoff is seven days before today's midnight, not seven days before now.
            double days = interval * 1.0d / DAY;
            // Above one day the count rounds down, and below it rounds up. For example, 1.5 days
            // shows 1, and 0.2 days (earlier than midnight but under 24 h ago) also shows 1.
            if (days > 1) {
                return (int) Math.floor(days) + getString(R.string.time_day_ago);
            } else {
                return (int) Math.ceil(days) + getString(R.string.time_day_ago);
            }
        } else if (time < startOfYear()) {
            return formatWith(getString(R.string.time_whole_format), time);
        } else {
            return formatWith(getString(R.string.time_part_format), time);
        }
    }

    private static String getString(int id) {
        // Needs ContextHolder to hold a context by the time a relative time is formatted.
        return ContextHolder.getContext().getResources().getString(id);
    }

    public static String formatDuration(long start, long end) {
        long interval = end - start;
        // Equal or reversed bounds give an empty string.
        if (interval <= 0) {
            return "";
        }
        if (interval < SECOND) {
            return interval + "ms";
        } else if (interval < MINUTE) {
            // Each step peels off the largest whole unit and recurses on what is left. For
            // example, 3,723,500 ms gives "1h2min3s500ms". An exact 60,000 ms gives "1min",
            // because the zero remainder adds "".
            return interval / SECOND + "s" + formatDuration(start, end - (interval / SECOND) * SECOND);
        } else if (interval < HOUR) {
            return interval / MINUTE + "min" + formatDuration(start, end - (interval / MINUTE) * MINUTE);
        } else if (interval < DAY) {
            return interval / HOUR + "h" + formatDuration(start, end - (interval / HOUR) * HOUR);
        } else {
            return interval / DAY + "d" + formatDuration(start, end - (interval / DAY) * DAY);
        }
    }

    private static String formatWith(String format, long time) {
        // The pattern comes from a string resource. Locale.CHINA controls any month or weekday
        // names it prints.
        return new SimpleDateFormat(format, Locale.CHINA).format(time);
    }

    public static String formatYearMonth() {
        return new SimpleDateFormat("yyyyMM", Locale.US).format(new Date(System.currentTimeMillis()));
    }

    public static String formatHourStamp() {
        return new SimpleDateFormat("yyyyMMddHH", Locale.US).format(Calendar.getInstance().getTime());
    }

    public static String formatDayStamp(long time) {
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(time);
    }

    public static String today() {
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(Calendar.getInstance().getTime());
    }

    public static String todayDotted() {
        return new SimpleDateFormat("yyyy.MM.dd", Locale.US).format(Calendar.getInstance().getTime());
    }

    /**
     * @param time in millis
     * @return [0 Sunday ... 6  Saturday]
     */
    public static int dayOfWeek(long time) {
        // Calendar.SUNDAY is 1, so subtracting 1 maps Sunday..Saturday to 0..6.
        Calendar c = Calendar.getInstance();
        c.setTime(new Date(time));
        return c.get(Calendar.DAY_OF_WEEK) - 1;
    }

    public static Long startOfToday() {
        // Local midnight in the default time zone, returned boxed.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    public static Long startOfYear() {
        // Local midnight of the first day of the current year.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.DAY_OF_YEAR, 1);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }
}
