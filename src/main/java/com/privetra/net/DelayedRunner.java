/*
 * Forwards a runnable and its delay unchanged to BackgroundRunner.postDelayed.
 */
package com.privetra.net;

public class DelayedRunner {

    public static void runDelayed(final Runnable runnable, int delayMills) {
        com.privetra.concurrent.BackgroundRunner.postDelayed(runnable, delayMills);
    }
}
