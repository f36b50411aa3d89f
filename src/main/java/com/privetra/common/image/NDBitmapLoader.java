package com.privetra.common.image;

/**
 * BitmapLoader under the name picasso.bitmap.BitmapLoader imports, whose own name is the same.
 */
public class NDBitmapLoader extends BitmapLoader {
}
