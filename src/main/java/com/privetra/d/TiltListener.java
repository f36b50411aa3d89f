package com.privetra.d;

/**
 * Receives the readings SensorHelper gets: the sensor type and its values.
 */
public interface TiltListener {
    void onSensorChanged(int sensor, float[] values);
}
