package com.privetra.common.image;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;

public class NaturalComparatorBaseTest {

    @Test
    public void numbersInNamesSortByValue() {
        File[] files = {new File("/b/img10.png"), new File("/a/img2.png"), new File("/c/img1.png")};
        Arrays.sort(files, FileNameComparator.INSTANCE);
        assertArrayEquals(new File[]{new File("/c/img1.png"), new File("/a/img2.png"), new File("/b/img10.png")}, files);
    }

    @Test
    public void textBeforeTheNumberDecidesFirst() {
        assertTrue(FileNameComparator.INSTANCE.compare(new File("a9"), new File("b1")) < 0);
        assertTrue(FileNameComparator.INSTANCE.compare(new File("frame_100"), new File("frame_99")) > 0);
    }
}
