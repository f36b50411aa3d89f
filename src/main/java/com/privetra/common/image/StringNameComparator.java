/*
 * Orders strings by the same natural chunk rule used for file names, so "img9" sorts before
 * "img10". The raw Comparator casts both arguments to String, so other types throw
 * ClassCastException.
 */
package com.privetra.common.image;

import java.util.Comparator;

public class StringNameComparator extends NaturalComparatorBase implements Comparator {

    public static final StringNameComparator INSTANCE = new StringNameComparator();

    private StringNameComparator() {
    }

    @Override
    public int compare(Object first, Object second) {
        return compareStrings((String) first, (String) second);
    }

    public int compareStrings(String s1, String s2) {
        return super.compareChunks(chunkPattern.matcher(s1), chunkPattern.matcher(s2));
    }
}
