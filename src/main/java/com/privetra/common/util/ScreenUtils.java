package com.privetra.common.util;

/**
 * DisplayUtil under the name some callers import statically.
 */
public class ScreenUtils extends DisplayUtil {
}
