package com.privetra.fui.bz.bundle.main;

import java.util.List;

/**
 * The filter values of the image left (saved) and of the image switched to (target).
 */
public class BundleData {
    public List<Double> savedValues;
    public List<Double> targetValues;

    public BundleData(List<Double> savedValues, List<Double> targetValues) {
        this.savedValues = savedValues;
        this.targetValues = targetValues;
    }
}
