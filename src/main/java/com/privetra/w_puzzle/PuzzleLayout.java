package com.privetra.w_puzzle;

import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

/**
 * A collage layout made of lines: each entry of lines is how many pieces share that line. Lines
 * are rows, or columns when vertical. For example {2, 3} gives two pieces on top and three below.
 */
public class PuzzleLayout {
    private final int[] lines;
    private final boolean vertical;

    public PuzzleLayout(int[] lines, boolean vertical) {
        this.lines = lines;
        this.vertical = vertical;
    }

    public int getPieceCount() {
        int count = 0;
        for (int line : lines) count += line;
        return count;
    }

    /**
     * Splits bounds into the areas of the pieces, line by line, in reading order.
     */
    public List<RectF> getAreas(RectF bounds) {
        List<RectF> areas = new ArrayList<>();
        float lineSize = (vertical ? bounds.width() : bounds.height()) / lines.length;
        for (int i = 0; i < lines.length; i++) {
            float cellSize = (vertical ? bounds.height() : bounds.width()) / lines[i];
            for (int j = 0; j < lines[i]; j++) {
                if (vertical) {
                    float left = bounds.left + i * lineSize;
                    float top = bounds.top + j * cellSize;
                    areas.add(new RectF(left, top, left + lineSize, top + cellSize));
                } else {
                    float left = bounds.left + j * cellSize;
                    float top = bounds.top + i * lineSize;
                    areas.add(new RectF(left, top, left + cellSize, top + lineSize));
                }
            }
        }
        return areas;
    }
}
