/*
 * Orders File objects by the natural order of their bare names only, using the shared chunk
 * comparison, so files in different folders with equal names compare as 0. The raw Comparator
 * casts its arguments, so anything other than a File throws ClassCastException.
 */
package com.privetra.common.image;

import java.io.File;
import java.util.Comparator;

public class FileNameComparator extends NaturalComparatorBase implements Comparator {

    public static final FileNameComparator INSTANCE = new FileNameComparator();

    private FileNameComparator() {
    }

    @Override
    public int compare(Object first, Object second) {
        return compareFiles((File) first, (File) second);
    }

    public int compareFiles(File f1, File f2) {
        return super.compareChunks(chunkPattern.matcher(f1.getName()), chunkPattern.matcher(f2.getName()));
    }
}
