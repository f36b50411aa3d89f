/*
 * Immutable index range paired with a cycle value. The two-argument constructor takes the cycle
 * from TemplateColors.getColorTitleRes for the start index.
 */
package com.privetra.fui.business.main.bottom.template.color.entity;

import com.privetra.fui.biz.main.bottom.template.color.TemplateColors;

public class ColorRange {
    public final int startIndex;
    public final int endIndex;
    public final int cycle;

    public ColorRange(int startIndex, int endIndex) {
        this(startIndex, endIndex, TemplateColors.getColorTitleRes(startIndex));
    }

    public ColorRange(int startIndex, int endIndex, int cycle) {
        this.startIndex = startIndex;
        this.endIndex = endIndex;
        this.cycle = cycle;
    }
}
