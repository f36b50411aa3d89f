/*
 * Keeps a static table of LimitConfig for types 1, 2 and 3, and picks one cap from it based on the
 * user's plan. An active standard plan gives standardLimit, otherwise an active premium plan gives
 * premiumLimit, and otherwise basicLimit applies. getPublishLimit reads type 3, while getLimit and
 * current read type 1. Type 2 is reachable only through getLimit(int).
 */
package com.privetra.fui.pay.limit;

import com.privetra.fui.net.entity.product.ProductManager;

import java.util.HashMap;
import java.util.Map;

public class VipCounter {

    private static Map<Integer, LimitConfig> limits;

    static {
        limits = new HashMap<>();
        limits.put(1, new LimitConfig(666, 6, 3));
        limits.put(2, new LimitConfig(666, 10, 5));
        limits.put(3, new LimitConfig(8, 4, 3));
    }

    public static int getPublishLimit() {
        return resolveLimit(3);
    }

    public static int getLimit() {
        return resolveLimit(1);
    }

    /**
     * The template cap for the user's plan, as getLimit.
     */
    public static int current() {
        return getLimit();
    }

    /**
     * Returns null for any type outside 1 to 3.
     */
    static LimitConfig getLimit(int type) {
        return limits.get(type);
    }

    private static int resolveLimit(int type) {
        // Standard is tested first, so a user for whom both checks hold gets standardLimit.
        if (ProductManager.getInstance().hasActiveStandard()) {
            return limits.get(type).standardLimit;
        }
        if (ProductManager.getInstance().hasActivePremium()) {
            return limits.get(type).premiumLimit;
        }
        return limits.get(type).basicLimit;
    }
}
