/*
 * Holds an int index behind a getter only; the field keeps its default of 0.
 */
package com.privetra.fui.bz.bundle.main;

public class IndexHolder {

    private int index;

    public int getIndex() {
        return index;
    }
}
