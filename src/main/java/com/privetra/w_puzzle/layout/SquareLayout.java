package com.privetra.w_puzzle.layout;

import com.privetra.w_puzzle.PuzzleLayout;

/**
 * An even grid: ceil(sqrt(count)) pieces a line, the last line taking what is left. An odd theme
 * lays the lines out as columns.
 */
public class SquareLayout extends PuzzleLayout {

    public SquareLayout(int count, int theme) {
        super(gridLines(count), theme % 2 == 1);
    }

    static int[] gridLines(int count) {
        int perLine = Math.max(1, (int) Math.ceil(Math.sqrt(count)));
        int lineCount = Math.max(1, (count + perLine - 1) / perLine);
        int[] lines = new int[lineCount];
        for (int i = 0; i < lineCount; i++) {
            lines[i] = Math.min(perLine, count - i * perLine);
        }
        return lines;
    }
}
