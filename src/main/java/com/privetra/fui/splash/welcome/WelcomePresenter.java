package com.privetra.fui.splash.welcome;

import b.a.a.b.AndroidSchedulers;
import b.a.b.Disposable;
import b.a.d.Consumer;
import b.a.h.Schedulers;

public class WelcomePresenter {

    private Disposable disposable;

    public void bind(WelcomeListener view) {
        // The disposable is kept for unbind. Errors go to logPermissionError instead of the
        // progress path.
        disposable = view.observeReady()
                .b(AndroidSchedulers.mainThread())
                .a(Schedulers.b())
                .b((Boolean status) -> toProgress(status))
                .a(AndroidSchedulers.mainThread())
                .c((Integer progress) -> reportProgress(view, progress))
                .b((Consumer<Throwable>) throwable -> reportError(view, throwable))
                .g()
                .h();
    }

    private static Integer toProgress(Boolean status) {
        // The status is ignored; any readiness value counts as complete.
        return 100;
    }

    private static void reportProgress(WelcomeListener view, Integer progress) {
        view.onProgress(progress);
    }

    private static void reportError(WelcomeListener view, Throwable throwable) {
        view.logPermissionError(throwable);
    }

    public void unbind() {
        if (disposable == null) {
            // Calling unbind before bind does nothing.
            return;
        }
        disposable.a();
    }

}
