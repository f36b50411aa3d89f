package com.privetra.fui.bz.bundle.main;

import java.io.Serializable;

/**
 * Serializable type with no fields; every instance carries no state.
 */
public class PositionBundle implements Serializable {
}
