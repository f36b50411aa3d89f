/*
 * Source-retained int codes for share targets. SharePanel maps its buttons to them, and UNKNOWN
 * (-1) marks an unmatched button.
 */
package com.privetra.share;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface ShareType {
    int UNKNOWN = -1;
    int COMMON = 100;
    int WX_F = 110;
    int WX_T = 111;
    int QQ_F = 120;
    int QQ_Z = 121;
    int App = 123;
    int Gallery = 122;

    int AS_Gallery = 200;
    int AS_PUBLISH = 201;
    int Setting = 202;
    int AddTemplate = 203;
    int Poster = 204;
}
