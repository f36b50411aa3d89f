package com.privetra.fui.editor.main.bottom;

import static org.junit.Assert.assertEquals;

import com.privetra.fui.border.main.frame.Type;

import org.junit.Test;

/** The product type the panel hands to the VIP check: built-in frames as is, others locked at +3000. */
public class FrameGateTest {
    @Test
    public void lockedFrameIsAskedForAsItsProduct() {
        assertEquals(Type.FRAME_TYPE_WOOD_OLD, BottomPanel.toFrameProductType(Type.FRAME_TYPE_WOOD_OLD));
        assertEquals(3016, BottomPanel.toFrameProductType(16));
    }
}
