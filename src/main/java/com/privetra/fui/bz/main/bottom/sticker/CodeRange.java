/*
 * Holds an inclusive code range; findCategory matches a code when start <= code <= end.
 */
package com.privetra.fui.bz.main.bottom.sticker;

public class CodeRange {
    int start;
    int end;

    public CodeRange(int start, int end) {
        this.start = start;
        this.end = end;
    }
}
