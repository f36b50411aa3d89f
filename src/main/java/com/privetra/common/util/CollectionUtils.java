package com.privetra.common.util;

/**
 * AppUtils' emptiness checks under the name some callers import.
 */
public class CollectionUtils extends AppUtils {
}
