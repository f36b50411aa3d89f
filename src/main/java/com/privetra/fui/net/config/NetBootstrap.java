/*
 * Registers a RequestConfig as the network layer's NetConfig provider.
 */
package com.privetra.fui.net.config;

import com.privetra.net.NetConfig;

public class NetBootstrap {
    public static void install() {
        NetConfig.setProvider(new RequestConfig());
    }
}
