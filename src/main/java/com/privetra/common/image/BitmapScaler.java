package com.privetra.common.image;

/**
 * BitmapUtils under the name some callers import statically.
 */
public class BitmapScaler extends BitmapUtils {
}
