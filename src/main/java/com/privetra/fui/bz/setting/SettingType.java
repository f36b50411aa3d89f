package com.privetra.fui.bz.setting;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Ids of the settings toggles, named in the "setting_item_clicked" event.
 */
@IntDef({SettingType.Crop, SettingType.Reuse, SettingType.FrameOnly, SettingType.Quality})
@Retention(RetentionPolicy.SOURCE)
public @interface SettingType {
    int Crop = 2;
    int Reuse = 8;
    int FrameOnly = 11;
    int Quality = 16;
}
