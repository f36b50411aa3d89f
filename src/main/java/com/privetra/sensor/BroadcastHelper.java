package com.privetra.sensor;

import android.hardware.Sensor;

import com.privetra.d.SensorHelper;

/**
 * Forwards the ambient temperature (values[0], in degrees Celsius) between register and
 * unregister.
 */
public class BroadcastHelper extends SensorHelper {
    public BroadcastHelper(TiltListener listener) {
        super(listener::onTilt, Sensor.TYPE_AMBIENT_TEMPERATURE);
    }
}
