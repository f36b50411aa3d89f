/*
 * Source-retained int constants 0 through 6, used to annotate int values that name crop shapes.
 */
package com.privetra.saving.relate;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface CropShape {
    int Rect = 0;
    int Oval = 1;
    int Circle = 2;
    int Polygon = 3;
    int Sector = 4;
    int Heart = 5;
    int Square = 6;
}
