/*
 * Callback receiving a card's border accent and background colors whenever they change.
 */
package com.privetra.days.day;

public interface ColorChangeListener {
    void onColorChanged(int borderAccent, int bgColor);
}
