/*
 * Holds shared color constants; lightBlue is an opaque int packed by Color.rgb.
 */
package com.privetra.common.graphics;

import android.graphics.Color;

public interface Colors {
	int lightBlue = Color.rgb(208, 208, 255);
}
