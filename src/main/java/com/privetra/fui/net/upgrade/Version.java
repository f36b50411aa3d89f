/*
 * Serializable upgrade description passed through intent extras from the requester to the dialog
 * and the download service. Its urls are tried in order, and its features become the dialog's
 * numbered notes.
 */
package com.privetra.fui.net.upgrade;

import java.io.Serializable;
import java.util.List;

public class Version implements Serializable {
    public int state = 0; // 0 means user can ignore this version
    public String name;
    public List<String> urls;
    public List<String> features;

    @Override
    public String toString() {
        return "Version{" +
                "state=" + state +
                ", name='" + name + '\'' +
                ", urls=" + urls +
                ", features=" + features +
                '}';
    }
}
