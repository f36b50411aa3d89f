/*
 * Compares two texts in natural order, splitting each into chunks of a non-digit run followed by a
 * digit run. Text parts compare lexically and digit parts compare numerically through BigInteger,
 * so long digit runs don't overflow. As a result, "file2" sorts before "file10", and "a01" equals
 * "a1".
 */
package com.privetra.common.image;

import java.math.BigInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class NaturalComparatorBase {

    protected static final Pattern chunkPattern = Pattern.compile("(\\D*)(\\d*)");

    protected NaturalComparatorBase() {
    }

    protected int compareChunks(Matcher m1, Matcher m2) {
        while (m1.find() && m2.find()) {
            int nonDigitCompare = m1.group(1).compareTo(m2.group(1));
            if (nonDigitCompare != 0)
                return nonDigitCompare;
            // An empty digit run means the text part reached the end of the input, so two empty
            // runs mean both inputs were matched fully. A name that ends where the other still has
            // digits sorts first.
            if (m1.group(2).isEmpty())
                return m2.group(2).isEmpty() ? 0 : -1;
            if (m2.group(2).isEmpty())
                return 1;
            BigInteger n1 = new BigInteger(m1.group(2));
            BigInteger n2 = new BigInteger(m2.group(2));
            int numberCompare = n1.compareTo(n2);
            if (numberCompare != 0)
                return numberCompare;
        }
        // When the loop exits without finding a difference, the result depends on which matcher
        // reached the end of its input.
        if (m1.hitEnd() && m2.hitEnd())
            return 0;
        return m1.hitEnd() ? -1 : 1;
    }
}
