package com.privetra.fui.bz.puzzle;

import com.privetra.w_puzzle.PuzzleLayout;
import com.privetra.w_puzzle.layout.SquareLayout;

/**
 * The two kinds of collage layout: SQUARE is an even grid, FREE has lines of different lengths.
 * The counts that don't fill a grid well (5, 6, 8, 9) start as FREE.
 */
public final class PuzzleType {
    public static final int SQUARE = 0;
    public static final int FREE = 1;

    /** line arrangements of the free layouts, by piece count */
    private static final int[][][] FREE_LINES = {
            {{1}},
            {{1}},
            {{1, 1}, {2}},
            {{1, 2}, {2, 1}},
            {{1, 3}, {3, 1}},
            {{2, 3}, {3, 2}},
            {{1, 2, 3}, {3, 3}},
            {{3, 4}, {2, 3, 2}},
            {{3, 2, 3}, {4, 4}},
            {{2, 3, 4}, {4, 3, 2}},
    };

    private PuzzleType() {
    }

    public static int typeForCount(int count) {
        return count == 5 || count == 6 || count == 8 || count == 9 ? FREE : SQUARE;
    }

    /** how many themes a type offers for a count: lines as rows, and as columns */
    public static int themeCount(int type, int count) {
        if (count < 1) return 0;
        if (type == SQUARE) return 2;
        return variants(count).length * 2;
    }

    public static PuzzleLayout layoutFor(int type, int count, int theme) {
        if (type == SQUARE || count < 1) {
            return new SquareLayout(Math.max(1, count), theme);
        }
        int[][] variants = variants(count);
        return new PuzzleLayout(variants[(theme / 2) % variants.length], theme % 2 == 1);
    }

    private static int[][] variants(int count) {
        if (count < FREE_LINES.length) return FREE_LINES[count];
        int[] lines = new int[(count + 3) / 4];
        for (int i = 0; i < lines.length; i++) lines[i] = Math.min(4, count - i * 4);
        return new int[][]{lines};
    }
}
