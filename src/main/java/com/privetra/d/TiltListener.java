package com.privetra.d;

/**
 * Receives the readings of the sensor a SensorHelper listens to.
 */
public interface TiltListener {
    void onSensorChanged(int sensor, float[] values);
}
