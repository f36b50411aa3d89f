package com.privetra.sensor;

/**
 * Receives the readings a BroadcastHelper forwards.
 */
public interface TiltListener {
    void onTilt(int sensorType, float[] values);
}
