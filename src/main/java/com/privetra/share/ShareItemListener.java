/*
 * Callback that receives the ShareType code of a tapped share item.
 */
package com.privetra.share;

public interface ShareItemListener {
    void onShareItemClicked(@ShareType int shareType);
}
