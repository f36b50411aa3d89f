package com.privetra.common.image;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

public class NetworkUtil {

    /**
     * The device's first non-loopback address (IPv4 or IPv6 as asked), or "" when it has none.
     */
    public static String getIpAddress(boolean useIPv4) {
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    if (address.isLoopbackAddress() || (address instanceof Inet4Address) != useIPv4) {
                        continue;
                    }
                    String host = address.getHostAddress();
                    int zone = host.indexOf('%');
                    return zone < 0 ? host : host.substring(0, zone);
                }
            }
        } catch (SocketException | RuntimeException ignored) {
        }
        return "";
    }
}
