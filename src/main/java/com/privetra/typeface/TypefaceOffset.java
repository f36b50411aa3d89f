/*
 * Holds three per-font float factors, parsed from the font file name or set by
 * TypefaceRegistry.defaultTypeface, and serialized with their PathTypeface.
 */
package com.privetra.typeface;

import java.io.Serializable;

public class TypefaceOffset implements Serializable {
    public float xFactor;
    public float yFactor;
    public float oneChar;

    public TypefaceOffset(float xFactor, float yFactor, float oneChar) {
        this.xFactor = xFactor;
        this.yFactor = yFactor;
        this.oneChar = oneChar;
    }

    @Override
    public String toString() {
        return "{" +
                "xFactor=" + xFactor +
                ", yFactor=" + yFactor +
                ", oneChar=" + oneChar +
                '}';
    }
}
