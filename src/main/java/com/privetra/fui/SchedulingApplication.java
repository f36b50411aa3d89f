package com.privetra.fui;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import com.privetra.fui.utils.UiHelper;

import java.util.concurrent.TimeUnit;

public class SchedulingApplication extends androidx.multidex.MultiDexApplication {
    public Disposable runInBackground(Runnable runnable) {
        return runInBackgroundDelayed(runnable, 0);
    }

    /**
     * `delayMillis` is in milliseconds. An exception thrown by the runnable goes to
     * `UiHelper.reportError` rather than to the caller.
     */
    public Disposable runInBackgroundDelayed(Runnable runnable, int delayMillis) {
        return Observable.just(1)
                .delay(delayMillis, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(integer -> runTask(runnable, integer), SchedulingApplication::handleError);
    }

    private static void runTask(Runnable runnable, Integer integer) {
        runnable.run();
    }

    private static void handleError(Throwable e) {
        UiHelper.reportError(e);
    }

    public Disposable runAsync(Runnable runnable) {
        return runAsyncDelayed(runnable, 0);
    }

    public Disposable runAsyncDelayed(Runnable runnable, int delayMillis) {
        return Observable.just(1)
                .delay(delayMillis, TimeUnit.MILLISECONDS)
                .observeOn(Schedulers.io())
                .subscribe(integer -> runTaskAsync(runnable, integer), SchedulingApplication::handleAsyncError);
    }

    private static void runTaskAsync(Runnable runnable, Integer integer) {
        runnable.run();
    }

    private static void handleAsyncError(Throwable e) {
        UiHelper.reportError(e);
    }
}
