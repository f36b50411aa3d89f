/*
 * Supplies NetConfig with the app key, the app secret, the per-request common parameters and a
 * per-key configured check.
 */
package com.privetra.net;

import java.util.LinkedHashMap;

public interface NetConfigProvider {
    boolean isConfigured(String key);

    String getAppKey();

    String getAppSecret();

    LinkedHashMap<String, String> getCommonParams();
}
