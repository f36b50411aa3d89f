/*
 * Marks int tag values; with SOURCE retention it is dropped after compilation.
 */
package com.privetra.fui.bz.social.view.bottom;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface BottomNavTag {
}
