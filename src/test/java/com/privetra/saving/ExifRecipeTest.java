package com.privetra.saving;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

/** The editing recipe written into a saved photo's EXIF reads back to the same values. */
public class ExifRecipeTest {
    @Test
    public void backgroundAndStickersRoundTrip() {
        IntString bg = IntString.parser(new IntString(0xFF336699, "wood.jpg").getSignature());
        assertEquals(0xFF336699, bg.color);
        assertEquals("wood", bg.name);

        SavingSticker a = new SavingSticker("s1", 1).setMatrix(new float[]{2, 0, 10, 0, 2, 20, 0, 0, 1});
        SavingSticker b = new SavingSticker("s2", 2).setMatrix(new float[]{1, 0, 0, 0, 1, 0, 0, 0, 1});
        List<SavingSticker> back = SavingSticker.parser(SavingSticker.getSignature(Arrays.asList(a, b)));
        assertEquals(2, back.size());
        assertEquals("s1", back.get(0).getId());
        assertArrayEquals(a.getMatrix(), back.get(0).getMatrix(), 0.0001f);
        assertEquals("s2", back.get(1).getId());
    }
}
