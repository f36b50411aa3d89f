package com.privetra.fui.utils;

/**
 * Reports a caught error the same way the rest of the app does.
 */
public class ErrorReporter {

    public static void report(Throwable throwable) {
        UiHelper.reportError(throwable);
    }
}
