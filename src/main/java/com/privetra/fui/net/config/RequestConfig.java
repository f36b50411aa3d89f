/*
 * Gives the network layer what it asks for through NetConfigProvider: account parameters from
 * DeviceInfo, the app key and secret from SecureConfig, and a check that a path is one FuiApi
 * knows.
 */
package com.privetra.fui.net.config;

import com.privetra.fui.net.FuiApi;
import com.privetra.fui.utils.SecureConfig;
import com.privetra.fui.utils.prefs.DeviceInfo;
import com.privetra.net.NetConfigProvider;

import java.util.LinkedHashMap;

public class RequestConfig implements NetConfigProvider {

    @Override
    public LinkedHashMap<String, String> getCommonParams() {
        return DeviceInfo.getInstance().getAccountParams();
    }

    @Override
    public String getAppKey() {
        return SecureConfig.getConfig().getAppKey();
    }

    @Override
    public String getAppSecret() {
        return SecureConfig.getConfig().getAppSecret();
    }

    @Override
    public boolean isConfigured(String pathName) {
        return FuiApi.getInstance().containsKnownPath(pathName);
    }
}
