/*
 * A static facade that forwards network settings to a single NetConfigProvider. setProvider must
 * run before any getter, because each getter dereferences the provider field directly.
 */
package com.privetra.net;

import java.util.LinkedHashMap;

public class NetConfig {
    private static NetConfigProvider provider;

    public static void setProvider(NetConfigProvider provider) {
        NetConfig.provider = provider;
    }

    public static LinkedHashMap<String, String> getCommonParams() {
        return provider.getCommonParams();
    }

    public static String getAppKey() {
        return provider.getAppKey();
    }

    public static String getAppSecret() {
        return provider.getAppSecret();
    }

    public static boolean isConfigured(String key) {
        return provider.isConfigured(key);
    }
}
