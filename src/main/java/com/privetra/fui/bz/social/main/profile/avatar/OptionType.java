/*
 * Source-only int constants for the preview action: none, change, save, and Open, which is logged
 * whenever a preview opens.
 */
package com.privetra.fui.bz.social.main.profile.avatar;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface OptionType {
  int NONE = -1;
  int CHANGE = 1;
  int SAVE = 2;
  int Open = 3;
}
