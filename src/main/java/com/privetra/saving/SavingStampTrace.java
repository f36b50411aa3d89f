/*
 * Stamp settings (text, sub-text, colours, typeface, layout, shape and type codes) are kept as
 * serializable fields with getters and setters, and the whole set can be reported to the analytics
 * tracker. record and upload send the same name-to-value map under two different event names. The
 * map is built by reflection over this class's own declared fields, so a field added here is
 * reported without further code. Fields of Param or of any subclass are not reported.
 */
package com.privetra.saving;

import android.content.Context;
import android.graphics.Color;
import android.util.SparseArray;

import com.privetra.common.util.FileUtils;
import com.privetra.track.Logger;
import com.privetra.track.analytics.EventTracker;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public class SavingStampTrace extends Param {
    private static final long serialVersionUID = 2L;
    protected float stamp_roundShapeFactor = -1;
    protected String stamp_text = "示例商贸集团";
    protected String stamp_text_sub = "财务章";
    protected boolean stamp_isYang;
    protected int stamp_layout;
    protected int stamp_color = Color.RED;
    protected int stamp_bg_color = Color.TRANSPARENT;
    protected int stamp_pathSize;
    /**
     * Stored with its file extension; getTrackParam strips the extension before reporting.
     */
    protected String stamp_typeface = SavingStampX.DEFAULT_TYPEFACE;
    protected int stamp_bgShader = 1;
    protected int stamp_icon = -1;

    /**
     * Has no initializer, so it reports 0 until set.
     */
    protected long stamp_type;

    public String getStamp_text_sub() {
        return stamp_text_sub;
    }

    public void setStamp_text_sub(String stamp_text_sub) {
        this.stamp_text_sub = stamp_text_sub;
    }

    public int getStamp_color() {
        return stamp_color;
    }

    public void setStamp_color(int stamp_color) {
        this.stamp_color = stamp_color;
    }

    public int getStamp_icon() {
        return stamp_icon;
    }

    public void setStamp_icon(int stamp_icon) {
        this.stamp_icon = stamp_icon;
    }

    public int getStamp_pathSize() {
        return stamp_pathSize;
    }

    public void setStamp_pathSize(int stamp_pathSize) {
        this.stamp_pathSize = stamp_pathSize;
    }

    public float getStamp_roundShapeFactor() {
        return stamp_roundShapeFactor;
    }

    public void setStamp_roundShapeFactor(float stamp_roundShapeFactor) {
        this.stamp_roundShapeFactor = stamp_roundShapeFactor;
    }

    public String getStamp_text() {
        return stamp_text;
    }

    public void setStamp_text(String stamp_text) {
        this.stamp_text = stamp_text;
    }

    public String getStamp_typeface() {
        return stamp_typeface;
    }

    public void setStamp_typeface(String stamp_typeface) {
        this.stamp_typeface = stamp_typeface;
    }

    public int getStamp_layout() {
        return stamp_layout;
    }

    public void setStamp_layout(int stamp_layout) {
        this.stamp_layout = stamp_layout;
    }

    public boolean isStamp_isYang() {
        return stamp_isYang;
    }

    public void setStamp_isYang(boolean stamp_isYang) {
        this.stamp_isYang = stamp_isYang;
    }

    public int getStamp_bgShader() {
        return stamp_bgShader;
    }

    public void setStamp_bgShader(int stamp_bgShader) {
        this.stamp_bgShader = stamp_bgShader;
    }

    public long getStamp_type() {
        return stamp_type;
    }

    public void setStamp_type(long stamp_type) {
        this.stamp_type = stamp_type;
    }

    public void setStamp_bg_color(int stamp_bg_color) {
        this.stamp_bg_color = stamp_bg_color;
    }

    /**
     * Reports under the event name stamp_param; upload sends the identical map as saving_param.
     */
    public void record(Context context) {
        EventTracker.trackParams(context, "stamp_param", getTrackParam());
    }

    public void upload(Context context) {
        EventTracker.trackParams(context, "saving_param", getTrackParam());
    }

    /**
     * Builds the report map from getDeclaredFields of this class only. It skips fields of type
     * SparseArray and serialVersionUID, and turns every other value into text with String.valueOf,
     * so a null string field is reported as the text null. Reflection returns fields in no fixed
     * order, which does not matter for a HashMap.
     */
    private Map<String, String> getTrackParam() {
        Field[] declaredFields = SavingStampTrace.class.getDeclaredFields();
        Map<String, String> map = new HashMap<>();
        for (Field field : declaredFields) {
            if (!SparseArray.class.equals(field.getType())) {
                try {
                    String name = field.getName();
                    if ("serialVersionUID".equals(name)) {
                        continue;
                    }
                    // field.get works without setAccessible because the call comes from the
                    // declaring class itself. An access failure is logged, and only that field is
                    // left out of the map.
                    String pv = String.valueOf(field.get(this));
                    // 字体名称截断扩展名
                    if ("stamp_typeface".equals(name)) {
                        pv = FileUtils.stripExtension(pv);
                    }
                    map.put(name, pv);
                } catch (IllegalAccessException e) {
                    Logger.error("ExampleFui", e, "");
                }
            }
        }
        return map;
    }
}
