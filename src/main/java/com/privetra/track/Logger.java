package com.privetra.track;

import android.util.Log;

import java.util.Locale;

/**
 * The app's log facade over android.util.Log. A message with arguments is a String.format pattern;
 * a message without arguments is logged as it is.
 */
public class Logger {

    private Logger() {
    }

    public static void log(String tag, String format, Object... args) {
        print(Log.DEBUG, tag, null, format, args);
    }

    public static void log(String tag, Throwable t, String format, Object... args) {
        print(Log.DEBUG, tag, t, format, args);
    }

    public static void debug(String tag, String format, Object... args) {
        print(Log.DEBUG, tag, null, format, args);
    }

    public static void debug(String tag, Throwable t, String format, Object... args) {
        print(Log.DEBUG, tag, t, format, args);
    }

    public static void debug(String tag, String msg, Throwable t) {
        print(Log.DEBUG, tag, t, msg);
    }

    public static void info(String tag, String format, Object... args) {
        print(Log.INFO, tag, null, format, args);
    }

    public static void logInfo(String tag, String format, Object... args) {
        print(Log.INFO, tag, null, format, args);
    }

    public static void logFormat(String tag, String format, Object... args) {
        print(Log.DEBUG, tag, null, format, args);
    }

    public static void warn(String tag, String format, Object... args) {
        print(Log.WARN, tag, null, format, args);
    }

    public static void warn(String tag, Throwable t, String format, Object... args) {
        print(Log.WARN, tag, t, format, args);
    }

    public static void error(String tag, String format, Object... args) {
        print(Log.ERROR, tag, null, format, args);
    }

    public static void error(String tag, String msg, Throwable t) {
        print(Log.ERROR, tag, t, msg);
    }

    public static void error(String tag, Throwable t) {
        print(Log.ERROR, tag, t, "");
    }

    public static void error(String tag, Throwable t, String format, Object... args) {
        print(Log.ERROR, tag, t, format, args);
    }

    public static void logError(String tag, String msg, Throwable t) {
        print(Log.ERROR, tag, t, msg);
    }

    public static void logError(String tag, Throwable t, String format, Object... args) {
        print(Log.ERROR, tag, t, format, args);
    }

    public static void logThrowable(String tag, Throwable t, String format, Object... args) {
        print(Log.ERROR, tag, t, format, args);
    }

    public static void logException(String tag, Throwable t, String format, Object... args) {
        print(Log.ERROR, tag, t, format, args);
    }

    private static void print(int priority, String tag, Throwable t, String format, Object... args) {
        String msg = format == null ? "" : format;
        if (args != null && args.length > 0) {
            try {
                msg = String.format(Locale.US, msg, args);
            } catch (RuntimeException e) {
                msg = msg + " " + java.util.Arrays.toString(args);
            }
        }
        if (t != null) {
            msg = msg + '\n' + Log.getStackTraceString(t);
        }
        Log.println(priority, tag == null ? "Logger" : tag, msg);
    }
}
