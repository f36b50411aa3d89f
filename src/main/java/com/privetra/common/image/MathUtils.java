/*
 * Small numeric helpers: tolerance comparisons, random values from one shared Random, clamping,
 * linear interpolation and its inverse, and bit-mask rounding of ints.
 */
package com.privetra.common.image;

import java.util.Random;

public class MathUtils {

    private static Random random = new Random();

    public static boolean approximatelyEqual(double a, double b) {
        // The tolerance of 1e-6 is absolute, so it does not scale with the size of the values.
        return Math.abs(a - b) < 0.000001;
    }

    public static boolean approximatelyEqual(float a, float b) {
        return Math.abs(a - b) < 0.000001;
    }

    public static int randomIntBetween(int a, int b) {
        // The result lies in [min, max), with the larger bound excluded, so (3, 7) gives 3 to 6.
        // Equal bounds make nextInt(0) throw IllegalArgumentException.
        return Math.min(a, b) + random.nextInt(Math.abs(a - b));
    }

    public static int randomInt(int bounds) {
        return random.nextInt(bounds);
    }

    public static float randomFloatBetween(float a, float b) {
        return Math.min(a, b) + random.nextFloat() * Math.abs(a - b);
    }

    public static float randomFloat(float bounds) {
        return random.nextFloat() * bounds;
    }

    public static boolean randomBoolean() {
        return random.nextBoolean();
    }

    public static float clamp(float min, float val, float max) {
        return Math.max(min, Math.min(val, max));
    }

    public static float inverseLerp(float a, float b, float value) {
        float numerator = (value - a);
        float denominator = (b - a);
        // Returns where value sits between a and b as a fraction, without clamping: a = 10, b = 20
        // and value 15 gives 0.5, and value 25 gives 1.5.
        if (denominator == 0) {
            throw new IllegalArgumentException("Can't reverse interpolate with domain size of 0");
        }
        return numerator / denominator;
    }

    public static float lerp(float a, float b, float alpha) {
        return a + (b - a) * alpha;
    }

    public static int floorToEven(int value) {
        // Clears the lowest bit, rounding toward negative infinity: 7 becomes 6 and −3 becomes −4.
        return value & ~0x01;
    }

    public static int roundToMultipleOf4(int value) {
        // Addition binds tighter than &, so this clears the low two bits of value + 2. That rounds
        // to the nearest multiple of 4, with halves going up: 5 gives 4 and 6 gives 8.
        return value + 2 & ~0x03;
    }

    public static boolean isEqual(double a, double b) {
        return approximatelyEqual(a, b);
    }
}
