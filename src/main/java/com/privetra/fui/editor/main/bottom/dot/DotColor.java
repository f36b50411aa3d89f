/*
 * Holds a color value with the drawable resource that shows it as a dot.
 */
package com.privetra.fui.editor.main.bottom.dot;

class DotColor {
  int color;
  int drawableRes;

  DotColor(int color, int drawableRes) {
    this.color = color;
    this.drawableRes = drawableRes;
  }
}
