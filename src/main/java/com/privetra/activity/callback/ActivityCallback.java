/*
 * Callback contract for a LifecycleActivity's activity results and for its lifecycle stages from
 * created through destroyed; each stage method receives the activity.
 */
package com.privetra.activity.callback;

import android.content.Intent;

import com.privetra.activity.LifecycleActivity;

public interface ActivityCallback {
    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onCreated(LifecycleActivity activity);

    void onStarted(LifecycleActivity activity);

    void onResumed(LifecycleActivity activity);

    void onPaused(LifecycleActivity activity);

    void onStopped(LifecycleActivity activity);

    void onDestroyed(LifecycleActivity activity);
}
