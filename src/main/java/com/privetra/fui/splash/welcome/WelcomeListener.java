/*
 * Contract for a welcome screen: a readiness stream plus progress and error callbacks.
 */
package com.privetra.fui.splash.welcome;

import io.reactivex.Observable;

public interface WelcomeListener {
    Observable<Boolean> observeReady();

    void onProgress(int progress);

    void onReadyError(Throwable throwable);
}
