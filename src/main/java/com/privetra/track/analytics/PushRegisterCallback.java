/*
 * EventTracker calls this with the device token once push registration succeeds.
 */
package com.privetra.track.analytics;

public interface PushRegisterCallback {
    void onSuccess(String token);
}
