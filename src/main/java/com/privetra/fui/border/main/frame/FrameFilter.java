/*
 * Declares a test that decides whether a frame type code is accepted.
 */
package com.privetra.fui.border.main.frame;

public interface FrameFilter {
    boolean accepts(int frameType);
}
