package com.privetra.common.image;

/**
 * image.FileUtils under the name some callers import.
 */
public class ImageFiles extends FileUtils {
}
