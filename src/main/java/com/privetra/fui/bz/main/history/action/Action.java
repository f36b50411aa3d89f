/*
 * Marker type for every entry held on the history stacks.
 */
package com.privetra.fui.bz.main.history.action;

public interface Action {
}
