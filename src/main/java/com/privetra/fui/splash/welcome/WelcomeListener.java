package com.privetra.fui.splash.welcome;

import b.a.f_2;

public interface WelcomeListener {
    /**
     * Every emitted value becomes progress 100 in WelcomePresenter.
     */
    f_2<Boolean> observeReady();

    void onProgress(int progress);

    void logPermissionError(Throwable throwable);
}
