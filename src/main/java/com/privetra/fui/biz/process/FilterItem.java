/*
 * Pairs one GPUImage filter with its label and a slider value, pushing each value into the filter
 * through an adjuster and reporting the min, max and default bounds the value may take.
 */
package com.privetra.fui.biz.process;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

class FilterItem {
    public final int labelRes;
    public final GPUImageFilter filter;
    private final FilterAdjuster rangeHolder;
    private final boolean centered;
    private Double value;

    /**
     * 值域从0到100
     */
    FilterItem(@StringRes int labelRes, @NonNull GPUImageFilter filter) {
        this(labelRes, filter, false);
    }

    /**
     * @param centered 值域 ->-50~0~50 <- : true
     *                 值域  0~0~100  <- : false
     */
    FilterItem(@StringRes int labelRes, @NonNull GPUImageFilter filter, boolean centered) {
        this.labelRes = labelRes;
        this.filter = filter;
        this.rangeHolder = new FilterAdjuster(filter);
        // The filter starts at progress 0, the default, so an item that never gets setValue still
        // has its filter set, and getValue reports 0.
        this.rangeHolder.applyProgress((int) getDefaultValue());

        this.centered = centered;
    }

    FilterItem setValue(double value) {
        // The adjuster receives the value truncated toward zero (37.9 becomes 37), while the full
        // double is kept for getValue.
        this.rangeHolder.applyProgress((int) value);
        this.value = value;
        return this;
    }

    double getValue() {
        return value != null ? value : getDefaultValue();
    }

    double getMinValue() {
        return (centered ? -50 : 0);
    }

    double getMaxValue() {
        return (centered ? 50 : 100);
    }

    double getDefaultValue() {
        return (0);
    }
}
