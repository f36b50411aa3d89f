/*
 * Turns a WelcomeListener's readiness stream into progress callbacks. The subscription starts on
 * the main thread, each value is mapped on an io thread, and callbacks run back on the main
 * thread. bind must come before unbind, which disposes the single stored subscription.
 */
package com.privetra.fui.splash.welcome;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class WelcomePresenter {

    private Disposable disposable;

    public void bind(WelcomeListener view) {
        // The disposable is kept for unbind. Errors go to onReadyError instead of the
        // progress path.
        disposable = view.observeReady()
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(Schedulers.io())
                .map((Boolean status) -> toProgress(status))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext((Integer progress) -> reportProgress(view, progress))
                .doOnError((Consumer<Throwable>) throwable -> reportError(view, throwable))
                .onTerminateDetach()
                .subscribe();
    }

    private static Integer toProgress(Boolean status) {
        // Every value, true or false, becomes 100.
        return 100;
    }

    private static void reportProgress(WelcomeListener view, Integer progress) {
        view.onProgress(progress);
    }

    private static void reportError(WelcomeListener view, Throwable throwable) {
        view.onReadyError(throwable);
    }

    public void unbind() {
        if (disposable == null) {
            return;
        }
        // disposable stays set after disposing, so calling unbind again disposes the same
        // subscription.
        disposable.dispose();
    }

}
