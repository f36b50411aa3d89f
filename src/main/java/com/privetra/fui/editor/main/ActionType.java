/*
 * Defines integer action codes as constants of an annotation kept only in source; the codes are
 * not contiguous and UNKNOWN is -1.
 */
package com.privetra.fui.editor.main;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface ActionType {

    int UNKNOWN = -1;
    int CameraOk = 11;
    int Puzzle = 13;

    int CameraToggle = 12;

    int Save = 1;
    @Deprecated
    int Share = 2;
    @Deprecated
    int Gallery = 3;
    int Open = 6;
}
