package com.privetra.concurrent;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

/**
 * One background thread for small jobs. Jobs run one at a time, in the order they are posted, so
 * state touched only from here needs no lock.
 */
public class BackgroundRunner {

    private static final ScheduledExecutorService EXECUTOR = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "background-runner");
        thread.setDaemon(true);
        return thread;
    });

    private BackgroundRunner() {
    }

    public static void post(Runnable task) {
        EXECUTOR.execute(task);
    }

    public static void execute(Runnable task) {
        EXECUTOR.execute(task);
    }

    public static void postDelayed(Runnable task, int delayMillis) {
        runDelayed(task, delayMillis);
    }

    public static void runDelayed(Runnable task, long delayMillis) {
        EXECUTOR.schedule(task, delayMillis, TimeUnit.MILLISECONDS);
    }

    public static void runInBackground(Runnable task) {
        EXECUTOR.execute(task);
    }

    /**
     * Runs the work on the background thread and hands its result to the consumer on the main
     * thread. A failing work is logged there and the consumer is not called.
     */
    public static <T> void runWithResult(Callable<T> work, Consumer<T> onResult) {
        Handler main = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(() -> {
            try {
                T result = work.call();
                main.post(() -> onResult.accept(result));
            } catch (Exception e) {
                android.util.Log.e("BackgroundRunner", "background work failed", e);
            }
        });
    }

    public static <T> void execute(Callable<T> work, Consumer<T> onResult) {
        runWithResult(work, onResult);
    }
}
