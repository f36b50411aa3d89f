/*
 * Colors each pixel by how many steps the iteration z = z² + c takes to leave radius 2, starting
 * from z = 0 with c = (0.356888 + 8e-9·x, −0.645411 + 8e-9·y) and at most 880 steps; each channel
 * repeats the loop and shapes the count with its own power.
 */
package com.privetra.fui.utils.pattern;

public class MandelbrotPattern extends PatternGenerator {

    /**
     * Example: escaping after 480 steps gives (400/800)^3 = 0.125, so red 31; a point that never
     * escapes gives 255.
     */
    @Override
    public int red(int x, int y) {
        double Zre = 0;
        double Zim = 0;
        double Zre_n = 0;
        double Zim_n = 0;
        double cRe = 0.356888;
        double cIm = 0.645411;
        double itrs = 0;
        // The && short-circuits, so on escape itrs equals the steps done; at the cap it ends at
        // 881.
        while ((Zre_n * Zre_n + Zim_n * Zim_n < 4) && (itrs++ < (80 + 800))) {
            Zre = cRe + (Zre_n * Zre_n - Zim_n * Zim_n + 0.000000008 * x);
            Zim = 0 - cIm + (2 * Zre_n * Zim_n + 0.000000008 * y);
            Zre_n = Zre;
            Zim_n = Zim;
        }
        return (int) (255 * (Math.pow((double) (itrs - 80) / 800, 3)));
    }


    @Override
    public int green(int x, int y) {
        double Zre = 0;
        double Zim = 0;
        double Zre_n = 0;
        double Zim_n = 0;
        double cRe = 0.356888;
        double cIm = 0.645411;
        double itrs = 0;
        while ((Zre_n * Zre_n + Zim_n * Zim_n < 4) && (itrs++ < (80 + 800))) {
            Zre = cRe + (Zre_n * Zre_n - Zim_n * Zim_n + 0.000000008 * x);
            Zim = 0 - cIm + (2 * Zre_n * Zim_n + 0.000000008 * y);
            Zre_n = Zre;
            Zim_n = Zim;
        }
        // Same count through exponent 0.7: 480 steps give green 156; under 80 steps the negative
        // base makes pow return NaN, which casts to 0.
        return (int) (255 * (Math.pow((double) (itrs - 80) / 800, 0.7)));
    }

    @Override
    public int blue(int x, int y) {
        double Zre = 0;
        double Zim = 0;
        double Zre_n = 0;
        double Zim_n = 0;
        double cRe = 0.356888;
        double cIm = 0.645411;
        double itrs = 0;
        while ((Zre_n * Zre_n + Zim_n * Zim_n < 4) && (itrs++ < (80 + 800))) {
            Zre = cRe + (Zre_n * Zre_n - Zim_n * Zim_n + 0.000000008 * x);
            Zim = 0 - cIm + (2 * Zre_n * Zim_n + 0.000000008 * y);
            Zre_n = Zre;
            Zim_n = Zim;
        }
        return (int) (255 * (Math.pow((double) (itrs - 80) / 800, 0.5)));
    }
}
