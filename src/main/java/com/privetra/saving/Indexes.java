/*
 * Serializable set of four selection indexes, for background color, frame color, frame type and
 * matte color. Each is -1 until a setter stores a value, and the setters accept any int without a
 * check.
 */
package com.privetra.saving;

import java.io.Serializable;

public class Indexes implements Serializable {
    /**
     * Changing this breaks deserialization of instances written with the current value.
     */
    private static final long serialVersionUID = 2L;

    /**
     * All four fields start at -1, and the class declares no constructor, so new Indexes() begins
     * there.
     */
    private int backgroundColorIndex = -1;
    private int frameColorIndex = -1;
    private int frameTypeIndex = -1;
    private int matteColorIndex = -1;

    public int getBackgroundColorIndex() {
        return backgroundColorIndex;
    }

    public void setBackgroundColorIndex(int backgroundColorIndex) {
        this.backgroundColorIndex = backgroundColorIndex;
    }

    public int getFrameColorIndex() {
        return frameColorIndex;
    }

    public void setFrameColorIndex(int frameColorIndex) {
        this.frameColorIndex = frameColorIndex;
    }

    public int getFrameTypeIndex() {
        return frameTypeIndex;
    }

    public void setFrameTypeIndex(int frameTypeIndex) {
        this.frameTypeIndex = frameTypeIndex;
    }

    public int getMatteColorIndex() {
        return matteColorIndex;
    }

    public void setMatteColorIndex(int matteColorIndex) {
        this.matteColorIndex = matteColorIndex;
    }

    @Override
    public String toString() {
        return "Indexes{" +
                "backgroundColorIndex=" + backgroundColorIndex +
                ", frameColorIndex=" + frameColorIndex +
                ", frameTypeIndex=" + frameTypeIndex +
                ", matteColorIndex=" + matteColorIndex +
                '}';
    }
}
