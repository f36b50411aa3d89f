package com.privetra.common.util;

/**
 * FileUtils' delete helpers under the name some callers import.
 */
public class FileCleaner extends FileUtils {
}
