/*
 * Callback through which a tilt source pushes each new rotation value to its listeners.
 */
package com.privetra.gravitytag;

public interface AngleListener {
    void onAngleChanged(float rotation);
}
