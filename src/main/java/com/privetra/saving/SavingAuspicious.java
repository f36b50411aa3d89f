/*
 * Holds an id and two colors, which upload reports as an auspicious_param analytics event. The
 * event parameters come from reflecting over this class's declared fields.
 */
package com.privetra.saving;

import android.content.Context;

import com.privetra.track.Logger;
import com.privetra.track.analytics.EventTracker;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public class SavingAuspicious implements Serializable {

    private static final long serialVersionUID = 2L;

    private final int id;
    private final int color;
    private final int bgColor;

    public SavingAuspicious(int id, int color, int bgColor) {
        this.id = id;
        this.color = color;
        this.bgColor = bgColor;
    }

    public void upload(Context ctx) {
        EventTracker.track(ctx, "auspicious_param", getTrackParam());
    }

    private Map<String, String> getTrackParam() {
        // getDeclaredFields returns fields in no set order, which does not matter for a HashMap.
        // Every declared field except serialVersionUID becomes a name-to-String entry, so any new
        // field, static or not, adds an event parameter.
        Field[] fields = SavingAuspicious.class.getDeclaredFields();
        Map<String, String> values = new HashMap<>();
        for (Field f : fields) {
            try {
                String name = f.getName();
                        if ("serialVersionUID".equals(name)) {
                            continue;
                        }
                values.put(name, String.valueOf(f.get(this)));
            } catch (IllegalAccessException e) {
                Logger.log("SampleTag", e, "");
            }
        }
        return values;
    }
}
