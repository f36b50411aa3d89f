/*
 * Names each managed resource kind with a distinct int checked through IntDef. ResourceStore uses
 * each constant's name as its file name.
 */
package com.privetra.fui.resmanage;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@IntDef({ResType.UnKnown, ResType.Scene, ResType.Texture, ResType.Sticker, ResType.MulPurColor})
@Retention(RetentionPolicy.SOURCE)
public @interface ResType {
    int UnKnown = 0;
    int Scene = 1;
    int Texture = 1 << 1;
    int Sticker = 1 << 2;
    int MulPurColor = 1 << 3;
}
