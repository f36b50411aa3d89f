/*
 * Holds a list of doubles as one entry, kept by reference, not copied.
 */
package com.privetra.fui.bz.main.history.action;

import java.util.List;

public class ListAction implements Action {
    private final List<Double> values;

    public ListAction(List<Double> values) {
        this.values = values;
    }

    public List<Double> getValues() {
        return values;
    }
}
