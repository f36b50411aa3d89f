package com.privetra.fui;

import b.a.f_2;

import com.privetra.fui.utils.UiHelper;

import java.util.concurrent.TimeUnit;

public class SchedulingApplication extends androidx.f.b_2 {
    public b.a.b.b_2 runInBackground(Runnable runnable) {
        return runInBackgroundDelayed(runnable, 0);
    }

    /**
     * `delayMillis` is in milliseconds. An exception thrown by the runnable goes to
     * `UiHelper.reportError` rather than to the caller.
     */
    public b.a.b.b_2 runInBackgroundDelayed(Runnable runnable, int delayMillis) {
        return f_2.b(1)
                .d(delayMillis, TimeUnit.MILLISECONDS)
                .a(b.a.a.b.a_2.a())
                .a(integer -> runTask(runnable, integer), SchedulingApplication::handleError);
    }

    private static void runTask(Runnable runnable, Integer integer) {
        runnable.run();
    }

    private static void handleError(Throwable e) {
        UiHelper.reportError(e);
    }

    public b.a.b.b_2 runAsync(Runnable runnable) {
        // This delegates to `runInBackgroundDelayed`, so it uses the same scheduler as
        // `runInBackground`, not the one `runAsyncDelayed` uses.
        return runInBackgroundDelayed(runnable, 0);
    }

    public b.a.b.b_2 runAsyncDelayed(Runnable runnable, int delayMillis) {
        return f_2.b(1)
                .d(delayMillis, TimeUnit.MILLISECONDS)
                .a(b.a.h.a_2.b())
                .a(integer -> runTaskAsync(runnable, integer), SchedulingApplication::handleAsyncError);
    }

    private static void runTaskAsync(Runnable runnable, Integer integer) {
        runnable.run();
    }

    private static void handleAsyncError(Throwable e) {
        UiHelper.reportError(e);
    }
}
