package com.privetra.d;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.privetra.common.util.ContextHolder;

/**
 * Hands the device's gravity readings (x, y, z) to a TiltListener while registered. Without a
 * gravity sensor it falls back to the accelerometer; without either it stays silent.
 */
public class SensorHelper implements SensorEventListener {

    private final TiltListener listener;
    private boolean registered;

    public SensorHelper(TiltListener listener) {
        this.listener = listener;
    }

    public void register() {
        SensorManager manager = sensorManager();
        if (registered || manager == null) {
            return;
        }
        Sensor sensor = manager.getDefaultSensor(Sensor.TYPE_GRAVITY);
        if (sensor == null) {
            sensor = manager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        }
        if (sensor != null) {
            registered = manager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
        }
    }

    public void unregister() {
        SensorManager manager = sensorManager();
        if (registered && manager != null) {
            manager.unregisterListener(this);
        }
        registered = false;
    }

    private static SensorManager sensorManager() {
        Context context = ContextHolder.getContext();
        return context == null ? null : (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        listener.onSensorChanged(event.sensor.getType(), event.values);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
