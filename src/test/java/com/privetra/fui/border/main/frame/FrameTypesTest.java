package com.privetra.fui.border.main.frame;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Built-in frames are free; every other frame type is a product the VIP gate asks about. */
public class FrameTypesTest {
    @Test
    public void builtinAreExactlyTheTypeConstants() {
        assertTrue(FrameTypes.isBuiltin(Type.FRAME_TYPE_SILVER));
        assertTrue(FrameTypes.isBuiltin(Type.FRAME_TYPE_PROUND));
        // 16 is a gap in Type; downloaded overlays carry bit 30.
        assertFalse(FrameTypes.isBuiltin(16));
        assertFalse(FrameTypes.isBuiltin(0x40000000 | 5));
    }
}
