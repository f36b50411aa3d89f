package com.privetra.d;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.privetra.common.util.ContextHolder;

/**
 * Forwards one sensor's readings to a TiltListener between register and unregister. Without
 * that sensor on the device, register does nothing.
 */
public class SensorHelper implements SensorEventListener {
    private final TiltListener listener;
    private final int sensorType;
    private boolean registered;

    /** Listens to the accelerometer, whose x, y and z give the tilt. */
    public SensorHelper(TiltListener listener) {
        this(listener, Sensor.TYPE_ACCELEROMETER);
    }

    protected SensorHelper(TiltListener listener, int sensorType) {
        this.listener = listener;
        this.sensorType = sensorType;
    }

    public void register() {
        SensorManager manager = getManager();
        if (registered || manager == null) return;
        Sensor sensor = manager.getDefaultSensor(sensorType);
        if (sensor == null) return;
        registered = manager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
    }

    public void unregister() {
        SensorManager manager = getManager();
        if (!registered || manager == null) return;
        manager.unregisterListener(this);
        registered = false;
    }

    private static SensorManager getManager() {
        Context context = ContextHolder.getContext();
        return context == null ? null : (SensorManager) context.getApplicationContext().getSystemService(Context.SENSOR_SERVICE);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        listener.onSensorChanged(event.sensor.getType(), event.values);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
