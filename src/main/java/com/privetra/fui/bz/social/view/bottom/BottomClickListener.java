/*
 * Callback that receives the tag of a tapped bottom navigation button.
 */
package com.privetra.fui.bz.social.view.bottom;

public interface BottomClickListener {
    void onClick(@BottomNavTag int tag);



}
