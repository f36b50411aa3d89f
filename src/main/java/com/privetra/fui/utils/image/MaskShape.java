package com.privetra.fui.utils.image;

import com.privetra.fui.R;

/**
 * Mask transform backed by the mi_mask drawable.
 */
public class MaskShape extends MaskTransform {

    public MaskShape() {
        super(R.drawable.mi_mask);
    }
}
