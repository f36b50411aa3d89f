package com.privetra.fui.pay.limit;

/**
 * Caps for one kind of item by plan tier.
 */
class LimitConfig {
    final int standardLimit;
    final int premiumLimit;
    final int basicLimit;

    LimitConfig(int standardLimit, int premiumLimit, int basicLimit) {
        this.standardLimit = standardLimit;
        this.premiumLimit = premiumLimit;
        this.basicLimit = basicLimit;
    }

    @Override
    public String toString() {
        return "LimitConfig{" + standardLimit + "," + premiumLimit + "," + basicLimit + '}';
    }
}
