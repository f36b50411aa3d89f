/*
 * Turns three-axis sensor readings into a smoothly swinging angle and broadcasts it to
 * AngleListener objects. onSensorChanged only stores the latest raw values; a self-reposting
 * Runnable on the main looper calls update every 50 ms, which low-pass filters the readings,
 * derives the gravity direction and moves the angle with a damped spring. One process-wide
 * instance holds the listeners and the loop; start must run before ticks begin, and release ends
 * rescheduling and clears the singleton.
 */
package com.privetra.gravitytag;

import android.content.Context;
import android.os.Looper;

import com.privetra.common.graphics.TimingHandler;
import com.privetra.d.SensorHelper;
import com.privetra.d.TiltListener;

import java.util.ArrayList;
import java.util.List;

public class TiltTracker implements TiltListener, Runnable {

    private float rawX;
    private float rawY;
    private float rawZ;
    private float filteredX;
    private float filteredY;
    private float filteredZ;

    private float angle;
    private float angularVelocity;

    /**
     * Static, so whichever caller last invoked withDamping sets it for the single tracker; values
     * below 1 make the swing die out.
     */
    private static float damping = 0.9f;
    private final List<AngleListener> listeners = new ArrayList<>();

    private static volatile TiltTracker instance = null;

    private final SensorHelper sensorHelper = new SensorHelper(this);

    private TimingHandler handler = new TimingHandler(Looper.getMainLooper());

    private TiltTracker(Context context) {
    }

    /**
     * Returns the current instance without creating it, so it is null unless getInstance has run
     * since the last release.
     */
    static TiltTracker withDamping(float damping) {
        TiltTracker.damping = damping;
        return instance;
    }

    public static TiltTracker getInstance(Context context) {
        if (instance == null) {
            synchronized (TiltTracker.class) {
                if (instance == null) {
                    instance = new TiltTracker(context);
                }
            }
        }
        return instance;
    }

    void addListener(AngleListener listener) {
        this.listeners.add(listener);
    }

    private void notifyListeners(float angle) {
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).onAngleChanged(angle);
        }
    }

    /**
     * Nulling handler makes run stop reposting after its current tick; clearing instance lets
     * getInstance build a new tracker.
     */
    public void release() {
        handler = null;
        instance = null;
        listeners.clear();
        sensorHelper.unregister();
    }

    public void stop() {
        sensorHelper.unregister();
        handler.removeCallbacks(this);
    }

    private static final float SENSOR_WEIGHT = 0.6f;
    private static final float AXIS_INV_WEIGHT = (1f - SENSOR_WEIGHT);

    public void update() {
        // Exponential smoothing: each new sample weighs 0.6 and the previous estimate 0.4, e.g.
        // filteredX 0 and rawX 10 gives 6, then 8.4 on the next identical sample.
        filteredX = rawX * SENSOR_WEIGHT + filteredX * AXIS_INV_WEIGHT;
        filteredY = rawY * SENSOR_WEIGHT + filteredY * AXIS_INV_WEIGHT;
        filteredZ = rawZ * SENSOR_WEIGHT + filteredZ * AXIS_INV_WEIGHT;

        float alpha;
        if (Math.abs(filteredZ) > 3.5f * Math.abs(filteredX) &&
                Math.abs(filteredZ) > 3.5f * Math.abs(filteredY)) {
            // Device lies nearly flat: gravity gives no usable direction
            alpha = (float) Math.PI + angle;
        } else {
            // atan2 of the negated x and y gives the direction gravity points in the screen plane;
            // alpha is the offset of the current angle from it.
            alpha = angle - (float) Math.atan2(-filteredX, -filteredY);
        }
        //Correct angle for wrap around
        if (alpha > Math.PI) alpha = (float) (alpha - 2 * Math.PI);
        else if (alpha < -Math.PI) alpha = (float) (alpha + 2 * Math.PI);

        // Damped spring towards the gravity direction
        float alphaPrime = damping * angularVelocity - 0.1f * alpha;
        // Velocity decays by damping each tick and is pulled back by 0.1 of the offset; e.g. angle
        // 0, alpha -0.5 and velocity 0 give velocity 0.05 and angle 0.05.
        angularVelocity = alphaPrime;
        angle += angularVelocity;

        //Update pictures if angle has changed + some threshold
        if (Math.abs(angularVelocity) > Math.toRadians(0.5)) {
            float drawAngle = (float) Math.toDegrees(angle);
            notifyListeners(drawAngle + 180);
        }
    }

    public void start() {
        sensorHelper.register();
        // Filter state is reset so values from a previous run do not bias the first ticks;
        // removing pending callbacks before posting keeps a second start from running two loops.
        filteredX = 0;
        filteredY = 0;
        filteredZ = 0;
        handler.removeCallbacks(this);
        handler.post(this);
    }

    @Override
    public void run() {
        update();
        if (handler == null) {
            return;
        }
        // Reposting after each update keeps a 50 ms cadence on the main thread, so listener
        // callbacks and view invalidation happen there.
        handler.postDelayed(this, 50L);
    }

    public void removeListener(AngleListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void onSensorChanged(int sensor, float[] values) {
        // Only the latest sample is kept; update reads whatever arrived last when its tick fires,
        // and the first three values are read as x, y and z.
        rawX = values[0];
        rawY = values[1];
        rawZ = values[2];
    }
}
