package com.privetra.common.log;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * Serializable, with all fields fixed at construction.
 */
public class FuiServerLog implements Serializable {

    private final int type;
    private final String apps;
    private final String content;

    public FuiServerLog(int type, String apps, String content) {
        this.type = type;
        this.apps = apps;
        this.content = content;
    }

    public boolean valid() {
        // Only content decides validity. type and apps are not checked.
        return !TextUtils.isEmpty(content);
    }

    @Override
    public String toString() {
        return "FuiServerLog{" +
                "type=" + type +
                ", content='" + content + '\'' +
                ", apps='" + apps + '\'' +
                '}';
    }
}
