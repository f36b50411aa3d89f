/*
 * No-op ActivityCallback: every method has an empty body, so a subclass can extend it and override
 * only the lifecycle events or result handling it needs.
 */
package com.privetra.activity.callback;

import android.content.Intent;

import com.privetra.activity.LifecycleActivity;

public class EmptyActivityCallback implements ActivityCallback {
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onCreated(LifecycleActivity activity) {

    }

    @Override
    public void onStarted(LifecycleActivity activity) {

    }

    @Override
    public void onResumed(LifecycleActivity activity) {

    }

    @Override
    public void onPaused(LifecycleActivity activity) {

    }

    @Override
    public void onStopped(LifecycleActivity activity) {

    }

    @Override
    public void onDestroyed(LifecycleActivity activity) {

    }
}
